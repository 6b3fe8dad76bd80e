/*
 * Plays a chosen video (intent extra "path") and starts turning its audio into an MP3. The play
 * icon's visibility tracks play and pause state. The play position survives pause, resume and
 * recreation through playbackPosition and the saved-state bundle. The convert button first checks
 * that the file has an audio track, then opens SaveMP3 for a file name, either directly or after
 * an interstitial closes. SaveMP3's result arrives in onActivityResult, which launches
 * VideoMP3Conversion with the source path, output path, source duration and MP3 name. A native ad
 * fills adContainer, and loadNativeAdFor is the fallback when that ad fails to load.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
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
import android.widget.Toast;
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

public class VideoMP3Activity extends AppCompatActivity {


    private ActionBar actionBar;
    private Typeface typeface;
    RelativeLayout videoContainer;
    private VideoView videoView;
    private ProgressDialog progressDialog;
    private ImageView playIcon;
    private Button convertButton;
    /**
     * Milliseconds to seek to in onResume. It starts at 50, the same point the completion listener
     * rewinds to, is overwritten in onPause, and is restored from "currentposition" after
     * recreation.
     */
    int playbackPosition = 50;
    private LinearLayout inflatedAdView;
    private LinearLayout adContainer;
    /**
     * Set from SaveMP3's result extras "filename" and "mp3name", then forwarded to the conversion
     * screen.
     */
    String outputFileName, outputMp3Name;
    /**
     * Source length in milliseconds, computed once in onCreate and sent as "fulllength", which the
     * conversion screen divides by to get a percentage. It is 0 when the duration could not be
     * read.
     */
    long durationMs;

    InterstitialAd interstitialAd;
    NativeAdLoader nativeAdLoader;

    /**
     * Reads METADATA_KEY_DURATION (milliseconds) and returns it as a decimal string. A 12.5 s clip
     * gives "12500". If any step throws, such as an unreadable path or a missing key making
     * parseInt fail, the result is "0".
     */
    private String getDurationText(String filePath) {

        int duration=0;
        try {


            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            File file = new File(filePath);
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mediaMetadataRetriever.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration+"";

    }

    /**
     * Returns the raw METADATA_KEY_HAS_AUDIO value, or null when the key is absent or the read
     * throws; the convert button treats null as "no audio".
     */
    private String getHasAudioMetadata(String filePath) {

        String hasAudio=null;
        try {


            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            File file = new File(filePath);
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            hasAudio =(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            mediaMetadataRetriever.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasAudio;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one both SaveMP3 launches use. Result code 1 is a custom value,
        // neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a cancelled save screen launches
        // nothing.
        if (requestCode == 1 && resultCode == 1) {

            try {

                // A null data intent would throw here. The catch logs it and no conversion starts.
                outputFileName = data.getStringExtra("filename");
                outputMp3Name = data.getStringExtra("mp3name");

                // Only the file name is required. outputMp3Name is forwarded even when null.
                if (outputFileName != null) {

                    Intent intent = new Intent(VideoMP3Activity.this, VideoMP3Conversion.class);
                    intent.putExtra("path", getIntent().getStringExtra("path"));
                    intent.putExtra("filepath", outputFileName);
                    // Sent as a long, and the conversion screen reads it with getLongExtra and a
                    // default of 0.
                    intent.putExtra("fulllength", durationMs);
                    intent.putExtra("mp3name", outputMp3Name);
                    startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_mp3);


        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        SpannableString s = new SpannableString("Convert MP3");
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        // Cannot throw, since getDurationText returns only an int's digits or "0".
        durationMs=Long.parseLong(getDurationText(getIntent().getStringExtra("path")));

        convertButton= (Button) findViewById(R.id.cmp3);
        playIcon = (ImageView) findViewById(R.id.play);
        videoView = (VideoView) findViewById(R.id.image);
        videoContainer= (RelativeLayout) findViewById(R.id.imagevideo);
        convertButton.setTypeface(typeface);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Converting...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);

        // "currenturi" is written only when there was a VideoView to save, so its presence marks a
        // real restore. Both branches load the URI from the intent, and only the position differs.
        if (savedInstanceState != null && savedInstanceState.getString("currenturi")!=null) {

            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }

            videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
            videoView.requestFocus();
            // Falls back to 50 ms when the key is absent. onResume, which runs after onCreate,
            // performs the actual seek.
            playbackPosition = savedInstanceState.getInt("currentposition", 50);

        } else {

            videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
            videoView.requestFocus();
        }

        //Native Ads
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAds();
        //Native Ads end

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                try {
                    // When playback ends, the video rewinds to 50 ms and pauses, and the play icon
                    // is shown again so the next tap restarts it.
                    videoView.seekTo(50);
                    videoView.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    if (playIcon.getVisibility() == View.INVISIBLE) {
                        playIcon.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        loadInterstitialAd();

        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is the only play state: visible means paused, invisible means playing.
                // The start and pause checks run before the toggle below, so each tap does exactly
                // one of them before the icon flips.
                if (playIcon.getVisibility() == View.VISIBLE) {

                    try {
                        videoView.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (playIcon.getVisibility() == View.INVISIBLE) {

                    try {
                        videoView.pause();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                if (playIcon.getVisibility() == View.INVISIBLE) {

                    playIcon.setVisibility(View.VISIBLE);
                } else if (playIcon.getVisibility() == View.VISIBLE) {

                    playIcon.setVisibility(View.INVISIBLE);
                }


            }
        });




        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // A null HAS_AUDIO value stops the flow with a toast. If the check itself
                    // throws, the exception is logged and the flow goes on to the save screen.
                    if(getHasAudioMetadata(getIntent().getStringExtra("path")) == null){

                        Toast.makeText(VideoMP3Activity.this, "Sorry no audio found", Toast.LENGTH_SHORT).show();
                        return;

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // The interstitial's listener opens the save screen once the ad is done
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();

                    return;

                }

                // Used when no interstitial is ready (null, still loading or failed). The extras
                // and request code must stay the same as those in the interstitial's onAdClosed,
                // since both paths feed onActivityResult.
                Intent i = new Intent(VideoMP3Activity.this, SaveMP3.class);
                i.putExtra("namevideo", "Save As MP3");
                i.putExtra("videoName", "Enter file name");
                i.putExtra("from", "VideoMP3Activity");
                startActivityForResult(i, 1);
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity, and super still runs afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The position is saved before pausing so onResume can seek back to it.
            playbackPosition = videoView.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the video was playing, it is paused and the icon shown, so the icon stays in step
        // with the player after return.
        if (playIcon != null && playIcon.getVisibility() == View.INVISIBLE) {

            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playIcon.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Only seeks and never starts playback, so the video resumes paused at the saved
            // position.
            videoView.seekTo(playbackPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (videoView != null) {
                // The intent path is saved only as a restore marker, since onCreate reloads from
                // the intent anyway.
                outState.putString("currenturi", getIntent().getStringExtra("path"));
                outState.putInt("currentposition", videoView.getCurrentPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Intersitial
    void loadInterstitialAd() {
        // Created and loaded once from onCreate. The convert button shows it only if isLoaded() is
        // true by the time of the click.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Runs when the ad is dismissed, so the save screen appears after the ad. This
                // launch must match the direct launch in the convert button.
                Intent i = new Intent(VideoMP3Activity.this, SaveMP3.class);
                i.putExtra("namevideo", "Save As MP3");
                i.putExtra("videoName", "Enter file name");
                i.putExtra("from", "VideoMP3Activity");
                startActivityForResult(i, 1);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);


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
        });

    }

    //Intersitial


    // Fallback native ad shown when the AdMob native ad fails to load
    void loadNativeAdFor(String adCode) {
        // Called only from loadNativeAds' failure callback, with the code "2".
        nativeAdLoader = new NativeAdLoader(this, adCode);
        nativeAdLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String mediaUri) {}
            @Override
            public void onMediaRemoved(String mediaUri) {
            }
            @Override
            public void onMediaChanged(String mediaUri) {}
            @Override
            public void onMediaShared(String mediaUri) {}
            @Override
            public void onMediaOpened(String mediaUri) {}
            // onMediaRenamed is the only callback here that does anything. When adData is set, it
            // inflates customnativesmallxml, fills title, body and call-to-action text, loads the
            // icon from iconUrl, registers the button and adds the view to adContainer.
            @Override
            public void onMediaRenamed(String mediaUri) {

                try {

                    if (nativeAdLoader != null) {
                        if (nativeAdLoader.adData != null) {

                            LayoutInflater inflater = LayoutInflater.from(VideoMP3Activity.this);
                            inflatedAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);

                            ImageView iconImage = (ImageView) inflatedAdView.findViewById(R.id.native_ad_icon);
                            TextView headLine = (TextView) inflatedAdView.findViewById(R.id.native_ad_title);
                            TextView bodyText = (TextView) inflatedAdView.findViewById(R.id.native_ad_body);
                            Button callToAction = (Button) inflatedAdView.findViewById(R.id.native_ad_call_to_action);

                            callToAction.setText(nativeAdLoader.adData.callToAction);
                            headLine.setText(nativeAdLoader.adData.title);
                            bodyText.setText(nativeAdLoader.adData.body);
                            nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, iconImage);
                            nativeAdLoader.registerCallToAction(callToAction);

                            adContainer.setBackgroundColor(ContextCompat.getColor(VideoMP3Activity.this, R.color.nativeborder));
                            adContainer.addView(inflatedAdView);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // THREAD_POOL_EXECUTOR runs loadAd off the main thread and in parallel with other
        // AsyncTasks, instead of on the default serial executor.
        new LoadAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs loadAd once; a failure is only logged, and no retry follows.
     */
    private class LoadAdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if (nativeAdLoader != null) {
                    nativeAdLoader.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Requests one unified native ad. On success it replaces adContainer's content with a
     * populated nativesmallxmlbtad_unified view. On failure it switches to loadNativeAdFor("2").
     */
    private void loadNativeAds() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");


        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // Inflated without a parent because it is added to adContainer explicitly below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideoMP3Activity.this, R.color.nativeborder));
                // Clears adContainer first, so only the new ad view is shown.
                adContainer.removeAllViews();
                adContainer.addView(adView);


            }

        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                loadNativeAdFor("2");


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        })

                .build()

                .loadAd(new AdRequest.Builder()  .build());


    }

    /**
     * Binds each asset view before filling it. setNativeAd comes last so the ad is attached to
     * views that are already set up. A missing body or call-to-action uses INVISIBLE and keeps its
     * space, while a missing icon uses GONE and collapses.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the assets this ad doesn't provide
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


        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeAd);
    }
}
