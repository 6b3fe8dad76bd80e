/*
 * Plays a finished video whose name and URI come from the launching intent, or from saved state
 * when the activity is re-created, and shows a native ad and an interstitial around it. onCreate
 * reads the name and URI, sets the name as the action-bar title in the Muli typeface through
 * FontType, binds the VideoView and then starts both ad loads. The play icon's visibility doubles
 * as the playback state: visible means paused and invisible means playing, and the tap handler,
 * the completion listener and onPause all read and set it. currentPosition carries the playback
 * point from onPause or saved state to the seekTo in onResume. Back and the home arrow show the
 * interstitial if it has loaded and otherwise open MainActivity directly, while a failed native ad
 * load falls back to loadCustomAd.
 */
package landetix.musicvideomaker;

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

public class FinalActivity extends AppCompatActivity {

    private VideoView videoView;
    RelativeLayout videoLayout;
    private ImageView playButton;
    /**
     * Milliseconds that onResume seeks to; starts at 50 and is overwritten by onPause or by the
     * saved "currentposition" value, which also defaults to 50.
     */
    int currentPosition =50;
    private Typeface typeface;
    private String videoName = null;
    /**
     * Kept as a string and parsed to a Uri each time it is handed to the VideoView.
     */
    private String videoUri = null;
    private ActionBar actionBar;
    /**
     * Set only by loadCustomAd, then read by AdLoadTask on a background thread and by the listener
     * that builds the custom ad view.
     */
    NativeAdLoader nativeAdLoader;
    /**
     * Created in onCreate through loadInterstitialAd; back and home check isLoaded() before
     * showing it.
     */
    InterstitialAd interstitialAd;
    private LinearLayout adItemLayout;
    /**
     * Holds whichever native ad view arrives, from either the unified path or the custom fallback.
     */
    private LinearLayout adContainer;
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // When the interstitial is shown, the return to MainActivity happens in its listener's onAdClosed()
        // override rather than here.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Intent i = new Intent(FinalActivity.this, MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity in the task rather
            // than stacking a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        typeface = Typeface.createFromAsset(getAssets(),
                getResources().getString(R.string.Muli_Regular));
        // On re-creation the bundle holds the values onSaveInstanceState copied from the launching
        // intent, so both branches read the same keys.
        if (savedInstanceState != null) {
            videoName = savedInstanceState.getString("videoname");
            videoUri = savedInstanceState.getString("imagedata");
        } else {
            videoName = getIntent().getStringExtra("videoname");
            videoUri = getIntent().getStringExtra("imagedata");
        }
        SpannableString s = new SpannableString(videoName);
        // The span covers the whole name, from 0 to its length, so the entire title draws in the
        // loaded typeface.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
        playButton = (ImageView) findViewById(R.id.play);
        videoView = (VideoView) findViewById(R.id.image);
        videoLayout = (RelativeLayout) findViewById(R.id.imagevideo);
        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // A saved "currenturi" means playback was set up before re-creation: any playback is
        // stopped, the same URI is reloaded and the saved position is kept so onResume can seek
        // back to it.
        if (savedInstanceState != null && savedInstanceState.getString("currenturi") != null) {
            try{
                videoView.stopPlayback();
            }catch (Exception e){
                e.printStackTrace();
            }
            videoView.setVideoURI(Uri.parse(videoUri));
            videoView.requestFocus();
            currentPosition = savedInstanceState.getInt("currentposition",50);
        } else {
            videoView.setVideoURI(Uri.parse(videoUri));
            videoView.requestFocus();
        }

        // When playback ends, rewind to 50 ms and pause so the opening frame shows again, and
        // bring the play icon back so the next tap restarts from there.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try{
                    videoView.seekTo(50);
                    videoView.pause();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    if (playButton.getVisibility() == View.INVISIBLE) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Both checks before the toggle read the same visibility, so each tap either starts (icon
        // visible, paused) or pauses (icon hidden, playing), never both; the icon is then flipped
        // to match the new state.
        videoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playButton.getVisibility() == View.VISIBLE) {
                    try{
                        videoView.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }                }
                if (playButton.getVisibility() == View.INVISIBLE) {
                    try{
                        videoView.pause();
                    }catch (Exception e){
                        e.printStackTrace();
                    }                }
                if (playButton.getVisibility() == View.INVISIBLE) {
                    playButton.setVisibility(View.VISIBLE);
                } else if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The container must be found before the ad loads start, because both ad paths add their
        // views to it.
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAd();
        loadInterstitialAd();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The up arrow takes the same route as back: the interstitial if loaded, otherwise
                // MainActivity directly.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent i = new Intent(FinalActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }
                break;
        }
        // Every item, including home, still reaches the superclass handler.
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * Records where playback stopped for onResume; if the video was playing (icon hidden) it is
     * paused and the icon shown, so the screen comes back in the paused state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try{
            currentPosition = videoView.getCurrentPosition();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(playButton!=null && playButton.getVisibility() == View.INVISIBLE){
            try{
                videoView.pause();
            }catch (Exception e){
                e.printStackTrace();
            }
            playButton.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Seeks to the last recorded position, or to 50 ms on a first start, without starting
     * playback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            videoView.seekTo(currentPosition);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The name and URI are copied from the launching intent rather than from the fields, while the
     * position is read live from the VideoView; a saved 12340 ms returns through onCreate into
     * currentPosition and onResume seeks there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            outState.putString("videoname", getIntent().getStringExtra("videoname"));
            outState.putString("imagedata", getIntent().getStringExtra("imagedata"));
            if (videoView != null) {
                outState.putString("currenturi", videoUri);
                outState.putInt("currentposition", videoView.getCurrentPosition());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests an interstitial as soon as the screen opens; isLoaded() becomes true only once one
     * arrives, so back or home pressed before that navigate without an ad.
     */
    void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(FinalActivity.this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // onAdClosed() opens MainActivity with CLEAR_TOP, the same target back and home use when no
        // interstitial is shown.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent i = new Intent(FinalActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);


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
                // A failure leaves isLoaded() false, so back and home keep navigating directly.
                super.onAdFailedToLoad(i);


            }
        });
    }

    /**
     * Runs the custom loader's load off the main thread; any exception is printed and swallowed,
     * so a failed load just leaves no custom ad.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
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
     * Fallback native ad: builds a NativeAdLoader for the given zone, attaches the listener that
     * renders its data, then starts the load on the thread-pool executor so it does not wait
     * behind other AsyncTasks.
     */
    void loadCustomAd(String adZoneId) {
        nativeAdLoader = new NativeAdLoader(FinalActivity.this, adZoneId);
        nativeAdLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String adtype) {

            }

            @Override
            public void onMediaRemoved(String adtype) {


            }

            // Of the listener's callbacks only this one does work: once adData is present it
            // inflates the small custom layout, fills title, body, call-to-action and icon, and
            // adds it to the container without first clearing it.
            @Override
            public void onMediaRenamed(String adtype) {
                try {
                    if (nativeAdLoader != null && nativeAdLoader.adData != null) {


                        LayoutInflater factory = LayoutInflater.from(FinalActivity.this);
                        // The container is passed only for layout parameters; false leaves the
                        // view detached until the addView call below.
                        adItemLayout = (LinearLayout) factory.inflate(R.layout.customnativesmallxml, adContainer, false);


                        ImageView appIcon = (ImageView) adItemLayout.findViewById(R.id.native_ad_icon);
                        TextView headline = (TextView) adItemLayout.findViewById(R.id.native_ad_title);
                        TextView body = (TextView) adItemLayout.findViewById(R.id.native_ad_body);

                        Button cta = (Button) adItemLayout.findViewById(R.id.native_ad_call_to_action);
                        cta.setText(nativeAdLoader.adData.callToAction);

                        headline.setText(nativeAdLoader.adData.title);
                        body.setText(nativeAdLoader.adData.body);
                        // Icon loading and call-to-action click handling are left to the loader.
                        nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, appIcon);
                        nativeAdLoader.registerCallToAction(cta);
                        adContainer.setBackgroundColor(ContextCompat.getColor(FinalActivity.this, R.color.nativeborder));


                        adContainer.addView(adItemLayout);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onMediaShared(String adtype) {

            }

            @Override
            public void onMediaOpened(String adtype) {

            }

            @Override
            public void onMediaChanged(String adtype) {

            }
        });
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests a unified native ad: on success its view replaces whatever the container held, and
     * on failure loadCustomAd("2") tries the custom ad instead.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                // Inflated without a parent; populateNativeAd binds its child views before it is
                // attached.
                UnifiedNativeAdView nativeView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified,null);
                populateNativeAd(nativeAd, nativeView);
                adContainer.setBackgroundColor(ContextCompat.getColor(FinalActivity.this, R.color.nativeborder));
                // Clearing first keeps at most one unified ad view in the container.
                adContainer.removeAllViews();
                adContainer.addView(nativeView);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // fall back to the custom native ad
                loadCustomAd("2");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });

        AdLoader adLoader = builder.build();


        adLoader.loadAd(new AdRequest.Builder().build());
    }



    /**
     * Registers each child view with the ad view, fills it from the ad's assets, hides those whose
     * asset is missing, and only then passes the ad to setNativeAd.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView appIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView headline = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
        Button cta = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setIconView(appIcon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Set the secondary views to be visible or hidden
        // depending on the availability of each asset.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the space of a missing body or call-to-action, whereas a missing
            // icon below uses GONE and collapses its space.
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

        // Comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
