/*
 * Plays the video named by the "path" extra, lets the user choose a cut point with a seek bar, and
 * splits the video there into two files with one ffmpeg stream-copy run. The seek bar, the
 * VideoView position and startTimeText stay in step, and the text shown in startTimeText is the
 * cut time passed to ffmpeg. runFfmpegCommand fills a progress dialog from ffmpeg's "time=" log
 * output through timeToMillis. On success it scans both outputs into the media store, one after
 * the other, and sets isSplitDone. That flag makes back and up navigation return to MainActivity,
 * with an interstitial shown first when one is loaded and the "show" extra is false. A native ad
 * is loaded into adContainer, with NativeAdLoader used when the AdMob native request fails.
 */
package landetix.musicvideomaker.splitvideo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import landetix.musicvideomaker.CustomTextView;
import landetix.musicvideomaker.FontType;
import landetix.musicvideomaker.MainActivity;
import landetix.musicvideomaker.NativeAdLoader;
import landetix.musicvideomaker.OnMediaActionListener;
import landetix.musicvideomaker.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Activity whose fields are shared by the anonymous listeners set up in onCreate and by the ffmpeg
 * and ad callbacks, all of which reach them through the enclosing instance.
 */
public class SplitVideo extends AppCompatActivity {

    private ActionBar actionBar;
    private Typeface typeface;
    private VideoView videoView;
    private ImageView playButton;
    RelativeLayout videoContainer;
    private DiscreteSeekBar seekBar;
    private CustomTextView startTimeText;
    private CustomTextView endTimeText;
    private Button splitButton;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; onProgressChanged uses it to
     * decide whether a progress change should also pause and move the video.
     */
    boolean isSeeking = false;
    /**
     * Both output files are replaced on each split click and read later by onSuccess and by the
     * scan chain in scanMediaFile.
     */
    File outputFile1 = null;
    File outputFile2 = null;
    /**
     * Set only in onSuccess; while false, back and up simply leave the screen.
     */
    boolean isSplitDone = false;
    NativeAdLoader nativeAdLoader;
    private LinearLayout nativeAdView;
    private LinearLayout adContainer;
    ProgressDialog progressDialog;
    private ProgressDialog splitProgressDialog;
    /**
     * Copies the playback position into the seek bar once a second. It reposts itself only while
     * the video is playing, so each start from the container click has to post it again. Its
     * setProgress call reaches onProgressChanged with isSeeking false, which updates only the
     * start time text.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(videoView.getCurrentPosition());
            }
            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    InterstitialAd interstitialAd;

    /**
     * Requests an AdMob native ad. On load, the ad layout is inflated, filled by
     * populateNativeAdView and made the only child of adContainer. On failure, loading falls back
     * to NativeAdLoader with placement "2". adContainer must already be assigned, which onCreate
     * does just before calling this.
     */
    private void loadAds() {


        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(SplitVideo.this, "ca-app-pub-0000000000000000/0000000000");
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateNativeAdView(nativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(SplitVideo.this, R.color.nativeborder));
                // Clearing first keeps a single ad view in the container.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });
        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                loadNativeAd("2");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * Before a split this is the normal back action. After a split it opens MainActivity with
     * CLEAR_TOP. When the "show" extra is false and an interstitial is loaded, the ad is shown
     * instead, and its onAdClosed then opens MainActivity, so both paths end on the same screen.
     */
    @Override
    public void onBackPressed() {
        if (isSplitDone) {
            if (!getIntent().getBooleanExtra("show", false)) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(SplitVideo.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(SplitVideo.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_split_video);
        // The font file is named by a string resource; the FontType span below applies it to the
        // whole action bar title.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        SpannableString s = new SpannableString("Split Video");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        playButton = (ImageView) findViewById(R.id.play);
        videoView = (VideoView) findViewById(R.id.image);
        videoContainer = (RelativeLayout) findViewById(R.id.imagevideo);
        seekBar = (DiscreteSeekBar) findViewById(R.id.discreteseekbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        startTimeText = (CustomTextView) findViewById(R.id.starttime);
        endTimeText = (CustomTextView) findViewById(R.id.endtime);
        splitButton = (Button) findViewById(R.id.splitvideo);
        // The same "path" extra is later passed unchanged to ffmpeg as the -i input.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
        videoView.requestFocus();
        // Horizontal dialog with range 0..100, filled with the percentage computed in onProgress.
        splitProgressDialog = new ProgressDialog(SplitVideo.this);
        splitProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        splitProgressDialog.setCancelable(false);
        splitProgressDialog.setMax(100);

        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // When the change does not come from a drag (from progressUpdater or onPrepared,
                // for example), only the text follows. During a drag the video is paused, the play
                // button is shown and the frame is moved to the new position.
                if (!isSeeking) {
                    startTimeText.setText(formatMillis(value));
                }
                if (isSeeking) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    if (playButton.getVisibility() == View.INVISIBLE) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                    videoView.seekTo(seekBar.getProgress());
                    startTimeText.setText(formatMillis(seekBar.getProgress()));

                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // Set first, so every onProgressChanged call during the drag takes the seeking
                // branch.
                isSeeking = true;
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                if (playButton.getVisibility() == View.INVISIBLE) {
                    playButton.setVisibility(View.VISIBLE);
                }
                videoView.seekTo(seekBar.getProgress());
                startTimeText.setText(formatMillis(seekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Clearing the flag lets later programmatic progress changes update only the text
                // again.
                isSeeking = false;
                videoView.seekTo(seekBar.getProgress());

                startTimeText.setText(formatMillis(seekBar.getProgress()));


            }
        });
        // The seek bar range is set to 0..duration in milliseconds, so a progress value is a
        // playback position in ms. Video and bar both start at 50 ms. For a 90,000 ms video the
        // end text reads "01:30" and the start text reads "00:00".
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                seekBar.setMin(0);
                seekBar.setMax(videoView.getDuration());
                startTimeText.setText(formatMillis(50));
                endTimeText.setText(formatMillis(videoView.getDuration()));

                videoView.seekTo(50);
                seekBar.setProgress(50);


            }
        });
        // A visible play button marks the paused state. A click while paused starts playback and
        // schedules progressUpdater; a click while playing pauses and seeks to the current
        // position. Visibility is flipped only at the end, so the two checks above see the same
        // state and exactly one of them acts.
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playButton.getVisibility() == View.VISIBLE) {
                    try {
                        videoView.start();
                        seekBar.postDelayed(progressUpdater, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (playButton.getVisibility() == View.INVISIBLE) {
                    try {
                        videoView.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        videoView.seekTo(videoView.getCurrentPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (playButton.getVisibility() == View.INVISIBLE) {
                    playButton.setVisibility(View.VISIBLE);
                } else if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.INVISIBLE);


                }
            }
        });
        // At the end of playback the video and bar go back to 50 ms and the video is paused, and
        // the play button is shown so the next container click plays again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                try {
                    videoView.seekTo(50);
                    seekBar.setProgress(50);
                    videoView.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (playButton.getVisibility() == View.INVISIBLE) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Splitting is refused while playing, so the cut time in startTimeText is not changing
        // while it is read.
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (videoView != null && videoView.isPlaying()) {
                    Toast.makeText(SplitVideo.this, "Please pause the video before split", Toast.LENGTH_SHORT).show();
                } else {
                    String targetdir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (!targetdir.endsWith("/")) {
                        targetdir = targetdir + "/";
                    }

                    try {
                        // mkdirs returns false rather than throwing when it cannot create the
                        // folder, so creation failure shows up only later, as an ffmpeg failure.
                        new File(targetdir + "Photo Video Maker/SplitVideo/").mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Names are videoname extra + "_1_" or "_2_" + current millis + fileext extra.
                    // The two currentTimeMillis calls are separate, so the stamps can differ.
                    String filename1 = getIntent().getStringExtra("videoname") + "_1_" + System.currentTimeMillis() + getIntent().getStringExtra("fileext");
                    String filename2 = getIntent().getStringExtra("videoname") + "_2_" + System.currentTimeMillis() + getIntent().getStringExtra("fileext");
                    outputFile1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Video Maker/SplitVideo/" + filename1);
                    outputFile2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Video Maker/SplitVideo/" + filename2);
                    // One ffmpeg run with two outputs. "-t start" writes from the beginning for
                    // that length, and "-ss start" writes from that point to the end. "-c copy"
                    // copies the streams without re-encoding. The cut text comes from
                    // formatMillis, so it is in whole seconds: progress 65,400 gives "01:05".
                    String[] complexCommand = {"-i", getIntent().getStringExtra("path"), "-t", startTimeText.getText().toString(), "-c", "copy", outputFile1.getAbsolutePath(), "-ss", startTimeText.getText().toString(), "-c", "copy", outputFile2.getAbsolutePath()};
                    runFfmpegCommand(complexCommand);
                }
            }
        });
        // Assigned before loadAds, whose callbacks add views to it.
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadAds();
        loadInterstitialAd();
    }

    /**
     * Mirrors onBackPressed for the up button, except that before a split it calls finish();
     * super's result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (isSplitDone) {
                if (!getIntent().getBooleanExtra("show", false)) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(SplitVideo.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(SplitVideo.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Pausing and showing the play button keeps the click toggle in the paused state, so a tap
     * after returning starts playback.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            playButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The interstitial is requested here and only shown from back or up after a split. onAdClosed
     * opens MainActivity, the same target used when no ad is shown.
     */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(SplitVideo.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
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
     * Parses ffmpeg's "HH:mm:ss.hh" clock string as a time on 1970-01-01 in UTC, so getTime() is
     * the elapsed milliseconds; the hundredths get a 0 to be read as milliseconds: "00:01:05.50"
     * gives "65500". UTC is needed, or the local zone offset would be added. Returns null when the
     * string does not parse.
     */
    String timeToMillis(String time) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date ref = dateFormat.parse("1970-01-01 " + time + "0");
            if (ref != null) {
                return String.valueOf(ref.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a NativeAdLoader for the given placement and starts its loading on a background
     * thread. Of the listener callbacks, only onMediaRenamed has a body. It reads
     * nativeAdLoader.adData, fills the custom small layout with call to action, title, body and
     * icon, registers the button as the call to action, and adds the view to adContainer. Any
     * exception there is caught and printed.
     */
    void loadNativeAd(String placement) {
        nativeAdLoader = new NativeAdLoader(SplitVideo.this, placement);
        nativeAdLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String path) {

            }

            @Override
            public void onMediaRemoved(String path) {

            }

            @Override
            public void onMediaRenamed(String path) {
                try {
                    // The layout is built only when ad data is present; otherwise nothing is
                    // added.
                    if (nativeAdLoader != null && nativeAdLoader.adData != null) {
                        LayoutInflater inflater = LayoutInflater.from(SplitVideo.this);
                        nativeAdView = (LinearLayout) inflater
                                .inflate(R.layout.customnativesmallxml, adContainer, false);
                        ImageView adIcon = nativeAdView
                                .findViewById(R.id.native_ad_icon);
                        TextView adTitle = nativeAdView
                                .findViewById(R.id.native_ad_title);
                        TextView adBody = nativeAdView
                                .findViewById(R.id.native_ad_body);
                        Button adCallToAction = nativeAdView
                                .findViewById(R.id.native_ad_call_to_action);
                        adCallToAction.setText(nativeAdLoader.adData.callToAction);
                        adTitle.setText(nativeAdLoader.adData.title);
                        adBody.setText(nativeAdLoader.adData.body);
                        nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, adIcon);
                        nativeAdLoader.registerCallToAction(adCallToAction);
                        adContainer.setBackgroundColor(ContextCompat.getColor(SplitVideo.this, R.color.nativeborder));
                        adContainer.addView(nativeAdView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaChanged(String path) {

            }

            @Override
            public void onMediaOpened(String path) {

            }

            @Override
            public void onMediaShared(String path) {

            }
        });
        // loadAd() runs off the UI thread on the shared pool, and exceptions there are swallowed.
        new PreloadAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Background task whose only work is nativeAdLoader.loadAd(); the result is reported through
     * the listener set in loadNativeAd.
     */
    private class PreloadAdTask extends AsyncTask<Void, Void, Void> {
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
     * Splits milliseconds into hours, minutes and whole seconds by subtracting each unit in turn;
     * the remaining milliseconds are dropped. Example: 3,725,000 gives 1 hour, leaving 125,000,
     * then 2 minutes, leaving 5,000, then 5 seconds, so "01:02:05". Under one hour the hours are
     * left out: 65,400 gives "01:05".
     */
    String formatMillis(int milliseconds) {
        String timeString;
        int hours = milliseconds / (1000 * 60 * 60);
        milliseconds -= hours * (1000 * 60 * 60);
        int minutes = milliseconds / 60000;
        milliseconds -= minutes * 60000;
        int seconds = milliseconds / 1000;
        if (hours > 0) {
            timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            timeString = String.format("%02d:%02d", minutes, seconds);
        }
        return timeString;
    }

    /**
     * Hands the command to the FFmpeg library, which reports through the handler. onStart shows
     * the dialog, onProgress moves it, and onSuccess, onFailure and onFinish each dismiss it.
     * Exceptions thrown by getInstance or execute are caught and printed, and no dialog is shown
     * in that case.
     */
    void runFfmpegCommand(String[] complexCommand) {
        try {
            FFmpeg.getInstance(this).execute(complexCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    try {
                        splitProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    try {
                        splitProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(SplitVideo.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    try {
                        // Takes the text after "time=" up to the next space: "time=00:01:05.50
                        // bitrate=..." gives "00:01:05.50". Log lines without "time=" throw an
                        // index exception, which the empty catch ignores.
                        String time = s.split("time=")[1].split(" ")[0].trim();
                        if (time != null) {
                            String timeMillis = timeToMillis(time);
                            if (timeMillis != null) {
                                // Elapsed ms times 100, divided by the "duration" extra parsed as
                                // a long, so that extra must be in milliseconds. Example: 65,500 *
                                // 100 / 131,000 = 50. A missing or non-numeric extra throws and is
                                // ignored by the catch.
                                int percentage = (int) ((Long.valueOf(timeMillis) * 100) / Long.valueOf(getIntent().getStringExtra("duration")));
                                splitProgressDialog.setProgress(Math.round(percentage));
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        splitProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Only the first file is passed in; scanMediaFile then scans the second
                        // once the first has finished.
                        scanMediaFile(outputFile1.getAbsolutePath());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set after the scan has started, so back and up now go to MainActivity.
                    isSplitDone = true;
                    try {
                        Toast.makeText(SplitVideo.this, "Success", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    try {
                        splitProgressDialog.setTitle("Splitting audio...");
                        splitProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the title, body, call to action and icon views with the UnifiedNativeAdView and
     * fills them from the ad. A missing body or call to action is made INVISIBLE, which keeps its
     * space, and a missing icon is made GONE. setNativeAd comes last, after the asset views are
     * registered.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        ImageView adIcon = adView.findViewById(R.id.native_ad_icon);
        TextView adTitle = adView.findViewById(R.id.native_ad_title);
        TextView adBody = adView.findViewById(R.id.native_ad_body);
        Button adCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(adTitle);
        adView.setBodyView(adBody);
        adView.setCallToActionView(adCallToAction);
        adView.setIconView(adIcon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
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

    /**
     * Asks the media scanner to index one file. When the scan of outputFile1 completes, the
     * callback scans outputFile2. For the second file the path does not match, so the chain stops
     * after two scans. The callback reads the fields when it runs, so a new split started before
     * then changes which files it compares and scans.
     */
    void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(this,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Once the first part is scanned, scan the second one
                        if (path.equals(outputFile1.getAbsolutePath())) {
                            scanMediaFile(outputFile2.getAbsolutePath());
                        }
                    }
                });

    }
}
