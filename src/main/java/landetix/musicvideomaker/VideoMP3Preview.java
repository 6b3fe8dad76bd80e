/*
 * Plays one audio file, given by the path extra, on a preview screen with a play/pause button,
 * elapsed and total time, and the name from the mp3name extra, while an ad fills a container.
 * onCreate prepares a MediaPlayer on the path, restores any saved position and wires the button.
 * The button's selected state tracks playing, and progressUpdater refreshes the elapsed time every
 * second only while the player runs. A Google native ad is requested first; if that fails, loadAd
 * falls back to NativeAdLoader, run off the main thread by AdLoadTask. Back and Up both return to
 * MainActivity.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

public class VideoMP3Preview extends AppCompatActivity {

    private LinearLayout adContainer;
    /**
     * Set by loadAd only when the Google ad fails, and null until then, which AdLoadTask and the
     * listener check.
     */
    NativeAdLoader adLoader;
    private LinearLayout nativeAdView;
    private ImageView playButton;
    private TextView durationView, durationEndView, albumNameView;

    private View mainView;

    private ActionBar actionBar;
    private Typeface typeface;

    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Shows the current position, then reposts itself one second later only while the player is
     * still playing. The loop therefore ends on pause or completion, and the play button restarts
     * it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (durationView != null)
                    durationView.setText(formatTime(mediaPlayer.getCurrentPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mediaPlayer.isPlaying())
                    handler.postDelayed(progressUpdater, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests one Google unified native ad for this ad unit. On success the ad replaces whatever
     * the container holds; on failure the listener switches to the fallback loader.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(VideoMP3Preview.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Inflated with a null parent because the view is added to adContainer by hand
                // below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativexmlbtad_unified, null);
                populateNativeAdView(ad, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideoMP3Preview.this, R.color.nativeborder));
                // Clearing first keeps only one ad in the container.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Fall back to the app's own native ad.
                loadAd("1");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });

        NativeAdOptions.Builder nativeOptions = new NativeAdOptions.Builder();
        nativeOptions.b(2);


        builder.withNativeAdOptions(nativeOptions.build());

        // The request is sent only after the ad listener and options are set on the builder.
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so the default back action of finishing this activity does not
        // run. Instead MainActivity is brought up with FLAG_ACTIVITY_CLEAR_TOP, which removes
        // activities above an existing MainActivity in the task.
        Intent intent = new Intent(VideoMP3Preview.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomp3_preview);

        // The typeface is loaded from assets and applied to the action bar title through a span
        // covering the whole string.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Song Preview");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);

        adContainer = (LinearLayout) findViewById(R.id.adview);
        // The ad request starts before the player is set up, so ad loading proceeds alongside the
        // rest of onCreate.
        loadNativeAd();

        mainView = findViewById(R.id.mainview);
        ImageView imageView = (ImageView) mainView.findViewById(R.id.icon);
        albumNameView = (TextView) mainView.findViewById(R.id.albumname);
        playButton = (ImageView) mainView.findViewById(R.id.playimg);
        durationView = (TextView) mainView.findViewById(R.id.duration);
        durationEndView = (TextView) mainView.findViewById(R.id.durationend);

        handler = new Handler();

        try {
            // prepare() blocks until the player is ready, so it can start and seek once this block
            // ends; on any failure the exception is only logged.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On completion the button is deselected, so the next tap calls start() again instead
            // of pause.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer player) {
                                                        try {
                                                            if (mediaPlayer.isPlaying())
                                                                mediaPlayer.pause();

                                                            playButton.setSelected(false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

            );

        } catch (Exception e) {
            e.printStackTrace();
        }

        albumNameView.setText(getIntent().getStringExtra("mp3name"));

        // A saved playtime means the activity is being recreated, e.g. after rotation. The shown
        // time and the player position then come from the values onSaveInstanceState stored.
        if (savedInstanceState == null || savedInstanceState.getString("playtime") == null) {
            durationView.setText(formatTime(0));
        } else {
            durationView.setText(savedInstanceState.getString("playtime"));
            mediaPlayer.seekTo(savedInstanceState.getInt("mediaPlayer"));
        }

        // getDurationMs returns milliseconds as text, so it is parsed back to an int; a file whose
        // duration can't be read shows 00:00.
        durationEndView.setText(formatTime(Integer.parseInt(getDurationMs(getIntent().getStringExtra("path")))));

        durationEndView.setVisibility(View.VISIBLE);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player is built again from the same path before the toggle below uses it.
                if (mediaPlayer == null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Selected means playing: a tap while selected pauses, otherwise it starts
                // playback and the one-second progress loop.
                if (playButton.isSelected()) {
                    try {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playButton.setSelected(false);
                } else {
                    mediaPlayer.start();
                    handler.postDelayed(progressUpdater, 1000);
                    playButton.setSelected(true);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        try {
            // Stops and releases the player, then nulls the field; any exception is logged and
            // super.onDestroy still runs.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The Up button does the same as back; the event is still passed on to super.
                Intent intent = new Intent(VideoMP3Preview.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Deselecting the button matches the paused player, so returning to the screen needs a
            // tap to resume from the same position.
            playButton.setSelected(false);
            if (mediaPlayer != null)
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Saved under mediaPlayer (position in ms) and playtime (shown text); onCreate reads
            // both back when playtime is present.
            outState.putInt("mediaPlayer", mediaPlayer.getCurrentPosition());
            outState.putString("playtime", durationView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file's duration metadata in milliseconds and returns it as a decimal string. If
     * the file can't be opened or has no duration, the exception is logged and "0" is returned.
     */
    private String getDurationMs(String filepath) {
        int dur = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(filepath).getAbsolutePath());
            dur = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dur + "";
    }

    /**
     * Fallback ad path: a NativeAdLoader of the given type is created, given a listener, and
     * loaded on the thread pool by AdLoadTask. Only onMediaRenamed acts; the other callbacks are
     * empty.
     */
    void loadAd(String type) {
        adLoader = new NativeAdLoader(VideoMP3Preview.this, type);
        adLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String pkge) {

            }

            @Override
            public void onMediaRemoved(String pkge) {

            }

            @Override
            public void onMediaRenamed(String pkge) {
                // Builds the fallback ad view only once adLoader holds ad data. Title, body and
                // button text are set, the loader fills the icon and media images, and the button
                // is registered for its action before the view is added to the container.
                if (adLoader != null) {
                    if (adLoader.adData != null) {
                        try {
                            LayoutInflater layoutInflater = (LayoutInflater) VideoMP3Preview.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            nativeAdView = (LinearLayout) layoutInflater.inflate(R.layout.customnativexml, adContainer, false);
                            ImageView iconImage = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                            TextView txtTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                            TextView txtDescription = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                            ImageView mediaImage = (ImageView) nativeAdView.findViewById(R.id.native_ad_media);
                            ProgressBar progressBar = (ProgressBar) nativeAdView.findViewById(R.id.progress);

                            Button btnAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                            btnAction.setText(adLoader.adData.callToAction);
                            txtTitle.setText(adLoader.adData.title);
                            txtDescription.setText(adLoader.adData.body);

                            adLoader.loadImage(adLoader.adData.iconUrl, iconImage);
                            adLoader.loadImage(adLoader.adData.imageUrl, mediaImage);
                            adLoader.registerCallToAction(btnAction);

                            adContainer.setBackgroundColor(ContextCompat.getColor(VideoMP3Preview.this, R.color.nativeborder));
                            adContainer.addView(nativeAdView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onMediaShared(String pkge) {

            }

            @Override
            public void onMediaChanged(String pkge) {

            }

            @Override
            public void onMediaOpened(String pkge) {

            }
        });
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel with other
        // AsyncTasks instead of queuing on the default serial executor.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs adLoader.loadAd() off the main thread. A failure is only logged and no ad appears.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (adLoader != null)
                    adLoader.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, shown as MM:SS, or HH:MM:SS from one
     * hour up. 65000 gives 01:05; 3725000 gives 3725 s, 62 min and 1 h, so 01:02:05.
     */
    String formatTime(int millis) {
        String output = "";
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;

        if (hours > 0)
            output = String.format("%02d", hours) + ":";

        output += String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

        return output;
    }

    /**
     * Binds the ad's assets to the views of the inflated layout. The headline is always set; a
     * missing body or call to action becomes INVISIBLE, keeping its space, and a missing icon
     * becomes GONE, collapsing it. setNativeAd is called only after every asset view is registered
     * and filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {


        ImageView nativead_icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativead_title = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativead_body = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativead_media = (MediaView) adView.findViewById(R.id.native_ad_media);
        Button nativead_btn_action = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the media view.
        adView.setMediaView(nativead_media);

        // Set other ad assets.
        adView.setHeadlineView(nativead_title);
        adView.setBodyView(nativead_body);
        adView.setCallToActionView(nativead_btn_action);
        adView.setIconView(nativead_icon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Body, call to action and icon may be missing, so check before showing them.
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

        VideoController vc = nativeAd.getVideoController();

        // Register video lifecycle callbacks when the ad has video content.
        if (vc.hasVideoContent()) {

            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void a() {
                    super.a();
                }
            });

        }

        // Attach the ad to its view.
        adView.setNativeAd(nativeAd);


    }

}
