/*
 * Plays the clips listed in the launching intent's "path" string array one after another in a
 * VideoView, then sends the user through a naming screen before the list is handed to a merge
 * screen. onCreate loads the first clip, or the saved one after recreation. The completion
 * listener advances currentClip until the array runs out, then rewinds to clip 0, paused. The play
 * icon's visibility doubles as the paused/playing flag that the tap handler and onPause both read
 * and write. Tapping merge shows an interstitial if one is loaded, otherwise it starts SaveMP3 for
 * request code 1, and onActivityResult forwards the clip array, chosen file path and name to
 * VideoMergerConversion. A native ad fills adContainer, with a NativeAdLoader fallback when it
 * fails, and a background task deletes leftover files in the temp videos folder.
 */
package landetix.musicvideomaker.videomerger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

import landetix.musicvideomaker.FontType;
import landetix.musicvideomaker.NativeAdLoader;
import landetix.musicvideomaker.OnMediaActionListener;
import landetix.musicvideomaker.R;
import landetix.musicvideomaker.SaveMP3;

public class PreviewVideoMerger extends AppCompatActivity {

    private ActionBar actionBar;
    private Typeface typeface;
    private VideoView videoView;
    RelativeLayout playerContainer;
    private Button mergeButton;
    private ProgressDialog progressDialog;
    private ImageView playicon;
    /**
     * Set from SaveMP3's result and carried across recreation together with videoname; both are
     * saved only when both are non-null.
     */
    String outputFilePath = null;
    String videoname = null;
    /**
     * Index into the "path" extra of the clip now loaded; it starts at 0 and is reset to 0 after
     * the last clip finishes.
     */
    int currentClip;
    /**
     * Millisecond offset onResume seeks to; the default 50 matches the seekTo(50) used when
     * playback wraps back to the first clip.
     */
    int currentposition = 50;
    private LinearLayout adContainer;
    private LinearLayout customAdContainer;
    NativeAdLoader adLoader;


    /**
     * Requests one unified native ad. On success, the inflated view replaces whatever adContainer
     * holds. On failure, it falls back to loadCustomNativeAd("2").
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateNativeAdView(nativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(PreviewVideoMerger.this, R.color.nativeborder));
                // Clearing first keeps exactly one ad view in the container.
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                loadCustomNativeAd("2");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        };

        // This local AdLoader is a separate object from the adLoader field, which holds a
        // NativeAdLoader; building it here leaves the field untouched.
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Deletes plain files directly inside the app's external files dir under
     * /VideoMerger/tempvideos on a worker thread; subdirectories and their contents are left alone
     * and delete results are ignored.
     */
    private class ClearTempVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {

            try {
                File dir = new File(getExternalFilesDir(null).toString() + "/VideoMerger/tempvideos");
                // listFiles returns null when the folder does not exist, so the null check turns a
                // missing folder into a no-op; a null getExternalFilesDir result throws and is
                // caught below.
                File[] children = dir.listFiles();
                if (children != null && children.length > 0) {
                    for (int i = 0; i < children.length; i++) {
                        if (!children[i].isDirectory())
                            children[i].delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    }


    /**
     * Created by loadInterstitialAd at the end of onCreate; the merge click checks it for null and
     * isLoaded before showing it.
     */
    InterstitialAd interstitialAd;


    /**
     * Only request code 1 with result code 1 is handled, and it relies on SaveMP3 returning an
     * intent carrying "filename" and "videoname". The clip list is forwarded only when it is
     * non-empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            outputFilePath = data.getStringExtra("filename");
            videoname = data.getStringExtra("videoname");
            if (getIntent().getStringArrayExtra("path").length > 0) {
                Intent intent = new Intent(PreviewVideoMerger.this, VideoMergerConversion.class);
                intent.putExtra("path", getIntent().getStringArrayExtra("path"));
                intent.putExtra("filePath", outputFilePath);
                intent.putExtra("videoName", videoname);
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video_merger);
        // The typeface comes from an asset whose name is a string resource; it styles both the
        // action bar title and the merge button.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        SpannableString title = new SpannableString("Merge Videos");
        // The span covers the whole title, from index 0 to 12 for "Merge Videos".
        title.setSpan(new FontType("", typeface), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);


        if (savedInstanceState != null) {
            try {
                // Both values are restored only as a pair, mirroring how onSaveInstanceState
                // writes them.
                if (savedInstanceState.getString("filepath") != null && savedInstanceState.getString("videoname") != null) {
                    outputFilePath = savedInstanceState.getString("filepath");
                    videoname = savedInstanceState.getString("videoname");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        playicon = (ImageView) findViewById(R.id.playVideo);
        mergeButton = (Button) findViewById(R.id.mergervideo);
        mergeButton.setTypeface(typeface);
        adContainer = (LinearLayout) findViewById(R.id.adview);
        // Must run after adContainer is assigned, because the ad callbacks write into it.
        loadNativeAd();
        videoView = (VideoView) findViewById(R.id.image);
        playerContainer = (RelativeLayout) findViewById(R.id.imagevideo);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);

        // "currenturi" only marks that playback state was saved. The clip itself is reloaded from
        // the intent array by the index stored under "count", so the saved URI string is never
        // read back.
        if (savedInstanceState != null && savedInstanceState.getString("currenturi") != null) {
            currentClip = Integer.parseInt(savedInstanceState.getString("count"));
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoView.setVideoURI(Uri.parse(getIntent().getStringArrayExtra("path")[currentClip]));
            videoView.requestFocus();
            // Only stored here; onResume performs the seek after onCreate, so a restored clip
            // reopens at its saved offset, or at 50 ms when the key is absent.
            currentposition = savedInstanceState.getInt("currentposition", 50);
        } else {
            videoView.setVideoURI(Uri.parse(getIntent().getStringArrayExtra("path")[0]));
            videoView.requestFocus();
        }
        // Example with three clips: finishing index 0 makes currentClip 1 and starts clip 1 at
        // once. Finishing index 2 makes it 3, which equals the length, so clip 0 is reloaded,
        // sought to 50 ms and paused, and the play icon is shown.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                currentClip = currentClip + 1;

                if (currentClip == getIntent().getStringArrayExtra("path").length) {

                    try {
                        videoView.stopPlayback();
                        videoView.setVideoURI(Uri.parse(getIntent().getStringArrayExtra("path")[0]));
                        videoView.seekTo(50);
                        videoView.pause();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    currentClip = 0;
                    try {
                        // Showing the icon marks the player as paused, so the next tap on the
                        // container resumes it.
                        if (playicon.getVisibility() == View.INVISIBLE) {
                            playicon.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                } else {
                    try {
                        videoView.stopPlayback();
                        videoView.setVideoURI(Uri.parse(getIntent().getStringArrayExtra("path")[currentClip]));
                        videoView.start();


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            }
        });
        // A visible icon means paused. The first check starts playback when it is visible. The
        // second check still sees the unchanged visibility and flips it, so each tap toggles once:
        // visible → play and hide, invisible → pause and show.
        playerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playicon.getVisibility() == View.VISIBLE) {
                    try {
                        videoView.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                if (playicon.getVisibility() == View.INVISIBLE) {
                    try {
                        videoView.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    playicon.setVisibility(View.VISIBLE);
                } else if (playicon.getVisibility() == View.VISIBLE) {
                    playicon.setVisibility(View.INVISIBLE);
                }


            }
        });
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When interstitialAd.isLoaded() is true, interstitialAd.show() runs instead of opening
                // SaveMP3 here. The listener's onAdClosed() override then opens SaveMP3 with the same
                // extras and request code, so keep both intents in step.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    try {
                        // The "from" extra names this screen to SaveMP3, and request code 1 is the
                        // one onActivityResult matches.
                        Intent intent = new Intent(PreviewVideoMerger.this, SaveMP3.class);
                        intent.putExtra("namevideo", "Save");
                        intent.putExtra("videoName", "Enter file name");
                        intent.putExtra("from", "PreviewVideoMerger");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Runs on every onCreate, so each recreation creates and requests a new interstitial.
        loadInterstitialAd();
        try {
            // executeOnExecutor with the thread pool lets this run alongside AdPrepareTask instead
            // of waiting in AsyncTask's serial queue.
            new ClearTempVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen; the item is still passed to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Saved so onResume can seek back to it.
            currentposition = videoView.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a clip was playing (icon hidden), it is paused and the icon is shown, keeping the tap
        // handler's visibility flag in step with the player.
        if (playicon != null && playicon.getVisibility() == View.INVISIBLE) {
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playicon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // On first launch this seeks to 50 ms of clip 0. A seek does not start playback; the
            // user still taps to play.
            videoView.seekTo(currentposition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {

            if (outputFilePath != null && videoname != null) {
                outState.putString("filepath", outputFilePath);
                outState.putString("videoname", videoname);
            }
            if (videoView != null) {
                // The index is stored as a string and parsed back with Integer.parseInt in
                // onCreate; the position is read live from the player rather than from
                // currentposition.
                outState.putString("count", "" + currentClip);
                outState.putString("currenturi", getIntent().getStringArrayExtra("path")[currentClip]);
                outState.putInt("currentposition", videoView.getCurrentPosition());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Builds the interstitial and requests an ad for it. The listener is set after loadAd; its
     * onAdClosed opens SaveMP3 with the same extras and request code as the merge button's no-ad
     * branch.
     */
    void loadInterstitialAd() {

        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(this);

        interstitialAd
                .setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    Intent intent = new Intent(PreviewVideoMerger.this, SaveMP3.class);
                    intent.putExtra("namevideo", "Save");
                    intent.putExtra("videoName", "Enter file name");
                    intent.putExtra("from", "PreviewVideoMerger");
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void e() {
                super.e();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Creates a NativeAdLoader for the given id and stores it in the field that both the listener
     * and AdPrepareTask read, then loads it on a worker thread. Among the listener callbacks, only
     * onMediaRenamed does anything: it builds the custom ad view.
     */
    void loadCustomNativeAd(String id) {
        adLoader = new NativeAdLoader(this, id);
        adLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaShared(String checkPackage) {

            }

            @Override
            public void onMediaChanged(String checkPackage) {
            }

            @Override
            public void onMediaRemoved(String packagename) {

            }

            @Override
            public void onMediaRenamed(String packagename) {
                try {
                    // Nothing is inflated until adData is present; its callToAction, title, body
                    // and iconUrl fill the layout.
                    if (adLoader != null)
                        if (adLoader.adData != null) {
                            LayoutInflater inflater = LayoutInflater.from(PreviewVideoMerger.this);

                            // adContainer is passed only so the inflated root gets matching layout
                            // params; attachToRoot is false, and the view is added explicitly once
                            // it is filled.
                            customAdContainer = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);

                            ImageView iconview = (ImageView) customAdContainer.findViewById(R.id.native_ad_icon);
                            TextView title = (TextView) customAdContainer.findViewById(R.id.native_ad_title);
                            TextView desc = (TextView) customAdContainer.findViewById(R.id.native_ad_body);
                            Button button = (Button) customAdContainer.findViewById(R.id.native_ad_call_to_action);
                            button.setText(adLoader.adData.callToAction);
                            title.setText(adLoader.adData.title);
                            desc.setText(adLoader.adData.body);
                            adLoader.loadImage(adLoader.adData.iconUrl, iconview);
                            // The call-to-action button is registered with the loader, which takes
                            // over its click handling.
                            adLoader.registerCallToAction(button);
                            adContainer.setBackgroundColor(ContextCompat.getColor(PreviewVideoMerger.this, R.color.nativeborder));
                            adContainer.addView(customAdContainer);
                        }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onMediaAdded(String checkPackage) {

            }

            @Override
            public void onMediaOpened(String packageName) {

            }
        });

        new AdPrepareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls loadAd on the NativeAdLoader held in the field at run time, off the main thread.
     */
    private class AdPrepareTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {

            try {
                if (adLoader != null)
                    adLoader.loadAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return null;
        }
    }

    /**
     * Registers the headline, body, call-to-action and icon views with the UnifiedNativeAdView so
     * the SDK knows which views carry which assets, then fills them from the ad.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        ImageView icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView headline = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
        Button button = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(button);
        adView.setIconView(icon);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call to action is made INVISIBLE, which keeps its layout space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // A missing icon is made GONE, so it also gives up its layout space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Attaching the ad comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }


}
