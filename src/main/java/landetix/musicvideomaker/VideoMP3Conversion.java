/*
 * Runs the audio extraction with FFmpeg, writing an audio-only file at 128k audio bitrate from the
 * intent's "path" to "filepath". The FFmpeg command waits for the native ad request to end,
 * successfully or not. adLoaded and notStarted make startConversion run the command at most once.
 * Each progress callback re-reads the output file's duration and compares it with the source's
 * "fulllength". Back and home do nothing until a callback sets finished. The cancel button asks
 * for confirmation, then kills FFmpeg and deletes the partial output. After success the same
 * button reads "Preview" and opens VideoMP3Preview.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;

public class VideoMP3Conversion extends AppCompatActivity {

    private ActionBar actionBar;
    private Typeface typeface;
    ProgressDialog progressDialog;
    private SeekBar progressBar;
    private TextView percentView, titleView, percentLabel;
    private Button cancelButton;
    String filePath = null;
    /**
     * Cleared in startConversion, so a second call never launches another FFmpeg command.
     */
    boolean notStarted = true;
    /**
     * Set by onFinish, onFailure and onSuccess. It gates both back and home.
     */
    private boolean finished = false;
    /**
     * Means the ad request has ended either way, not that an ad is on screen. startConversion
     * requires it.
     */
    private boolean adLoaded = false;
    /**
     * Source duration in milliseconds, 0 when the extra is absent.
     */
    long fullLength;
    private LinearLayout adContainer;


    /**
     * Both callbacks set adLoaded and call startConversion, so the conversion starts whichever way
     * the request ends.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_CONVERSION_NATIVE_AD_UNIT_ID");


        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativexmlbtad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideoMP3Conversion.this, R.color.nativeborder));
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adLoaded = true;
                startConversion();

            }

        });

        // The conversion starts once the ad has either loaded or failed
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoaded = true;
                startConversion();


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        })

                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .b(2)
                        .build())
                .build()

                .loadAd(new AdRequest.Builder().build());


    }

    /**
     * Same binding as the preview screen's ad, plus a media view for this larger layout. Lifecycle
     * callbacks are registered only when the ad has video content.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.native_ad_media));

        // Set other ad assets.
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


        VideoController mediaContent = nativeAd.getVideoController();


        if (mediaContent.hasVideoContent()) {


            mediaContent.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                @Override
                public void a() {
                    super.a();
                }

            });
        }


        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onBackPressed() {

        if (finished) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_video_conversion);

        PreferenceManager.getDefaultSharedPreferences(this);

        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitleText("Converting");

        titleView = (TextView) findViewById(R.id.topname);

        progressBar = (SeekBar) findViewById(R.id.seekbarpercent);
        // The SeekBar serves only as a progress display, so it is disabled to block dragging.
        progressBar.setEnabled(false);
        percentView = (TextView) findViewById(R.id.percent);
        percentLabel = (TextView) findViewById(R.id.percent1);
        titleView = (TextView) findViewById(R.id.topname);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setTypeface(typeface);

        filePath = getIntent().getStringExtra("filepath");
        fullLength = getIntent().getLongExtra("fulllength", 0);


        // Non-cancelable wait dialog that covers the ad-loading period. startConversion dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAd();

        progressBar.setMax(100);


        // Built before the conversion starts. Each FFmpeg end callback dismisses it in case it is
        // still open.
        cancelDialog = new AlertDialog.Builder(VideoMP3Conversion.this).create();
        cancelDialog.setCancelable(false);
        cancelDialog.setMessage("Do you want to cancel ?");

        cancelDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        try {
                            // Before the conversion starts, ffmpeg is still null. The resulting
                            // exception is logged and cancelling carries on.
                            ffmpeg.killRunningProcesses();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (filePath != null) {
                            // The partial output is deleted, then its path is scanned so the media
                            // store matches the deletion.
                            new File(filePath).delete();
                        }

                        try {
                            scanFile(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });

        cancelDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button label holds the state: "cancel" (any case) asks for confirmation, and
                // any other label, such as "Preview" after success, opens the preview with the
                // output path and MP3 name.
                if (cancelButton.getText().toString().equalsIgnoreCase("cancel")) {

                    cancelDialog.show();

                } else {

                    Intent i = new Intent(VideoMP3Conversion.this, VideoMP3Preview.class);
                    i.putExtra("path", filePath);
                    i.putExtra("mp3name", getIntent().getStringExtra("mp3name"));
                    startActivity(i);
                }

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes only after the conversion has ended.
                if (finished) {
                    finish();

                }
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Called from the ad callbacks. Both flags must allow it, and it dismisses the wait dialog
     * before running the command.
     */
    void startConversion() {

        if (adLoaded) {

            if (notStarted) {

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notStarted = false;
                // "-vn" drops the video stream and "-ab 128k" sets the audio bitrate. The output
                // goes to filePath from the "filepath" extra.
                String[] command = {"-i", getIntent().getStringExtra("path"), "-ab", "128k", "-vn", filePath};
                convertToMp3(command, filePath);

            }
        }

    }

    /**
     * Same as in VideoMP3Activity: the duration in milliseconds as a string, or "0" if reading
     * fails. A partly written output file may give "0".
     */
    private String getDurationText(String filePath) {

        int duration = 0;
        try {


            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            File file = new File(filePath);
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mediaMetadataRetriever.release();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration + "";

    }

    /**
     * Scan a file to update the media store
     *
     * @param destinationfile
     */
    void scanFile(String destinationfile) {
        // Fire and forget, since the completion listener does nothing.
        MediaScannerConnection.scanFile(VideoMP3Conversion.this, new String[]{destinationfile}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

    }

    /**
     * Needs typeface and actionBar already set, which is why onCreate assigns both before its
     * first call.
     */
    void setTitleText(String title) {

        SpannableString s = new SpannableString(title);
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
    }

    /**
     * Null until convertToMp3 runs. The cancel dialog relies on that.
     */
    FFmpeg ffmpeg = null;
    AlertDialog cancelDialog = null;

    void convertToMp3(String[] cmd, final String outputPath) {
        try {
            ffmpeg = FFmpeg.getInstance(this);

            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFinish() {

                    try {
                        cancelDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    finished = true;

                }

                @Override
                public void onFailure(String s) {
                    try {
                        cancelDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finished = true;

                }

                @Override
                public void onProgress(String s) {

                    try {

                        // Progress is the output's duration so far relative to the source's
                        long currentLength = Long.parseLong(getDurationText(outputPath));
                        // The math is long integer arithmetic before the float conversion. Output
                        // 30500 ms of 120000 gives 3050000/120000 = 25, so 25%. A fullLength of 0
                        // throws ArithmeticException, which is caught, and the display stays
                        // unchanged.
                        float per = currentLength * 100 / fullLength;
                        progressBar.setProgress(Math.round(per));
                        percentView.setText(Math.round(per) + "%");
                        percentLabel.setText(Math.round(per) + "/100");

                    } catch (Exception e) {
                        try {

                            e.printStackTrace();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess(String s) {

                    try {
                        cancelDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        scanFile(outputPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    setTitleText("Converted");
                    titleView.setText("Done");

                    // Forced to 100 because the last progress reading may have been below it.
                    progressBar.setProgress(100);
                    percentView.setText("100%");
                    percentLabel.setText("100/100");
                    // Turns the cancel button into the preview button. See its click handler.
                    cancelButton.setText("Preview");
                    finished = true;


                }

                @Override
                public void onStart() {

                    try {

                        // Keeps the screen awake while FFmpeg runs. onFinish and onFailure clear
                        // the flag.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }

    }


}
