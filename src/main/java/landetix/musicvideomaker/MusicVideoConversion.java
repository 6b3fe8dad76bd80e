/*
 * Encodes a folder of numbered PNG frames, with an optional song, into an MP4 through the FFmpeg
 * wrapper, and shows percent progress and a native ad while it runs. onCreate reads the intent
 * extras and shows a blocking dialog. The ad's loaded or failed callback calls onReadyToConvert,
 * which starts startEncoding once; startEncoding picks an FFmpeg command and hands it to
 * runFfmpeg. The runFfmpeg handler drives the progress bar; onFinish and onFailure clear the
 * temporary frames, and every end callback sets finished, the flag that back and home wait for.
 * Cancelling kills the process, and ExitCleanupTask then deletes the frames and the partial output
 * before closing with result code 4.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MusicVideoConversion extends AppCompatActivity {
    private ActionBar actionBar;
    private Gson gson;
    private Typeface typeface;
    private ArrayList<BucketInfo> previewItems;
    /**
     * Null or empty means startEncoding builds a silent video with no audio input.
     */
    String songUri = null;
    /**
     * Parsed with Integer.valueOf only when a song is given, and compared against totalMillis.
     */
    String duration = null;
    String videoName = null;
    /**
     * Set to true in onSuccess, onFailure or onFinish of the FFmpeg handler; until then back and
     * the home arrow do nothing.
     */
    private boolean finished = false;
    /**
     * Set to true whether the ad loads or fails, so it marks that the ad attempt is over, not that
     * an ad is shown.
     */
    private boolean adLoaded = false;
    /**
     * Read from the totalSec extra; it is the divisor for the progress percent and is compared
     * with duration to choose -shortest.
     */
    int totalMillis;
    /**
     * Milliseconds each picture stays on screen; divided by 1000 to build the input frame rate.
     */
    int speedPerPic;
    /**
     * Null until startEncoding runs; ExitCleanupTask skips the delete while it is null, and
     * FinalActivity receives it as imagedata.
     */
    String outputPath = null;
    private SeekBar seekBarPercent;
    private TextView percentText, percent1Text;
    private Button cancelButton;
    int progressCount = 0;
    ProgressDialog progressDialog;
    private TextView topName;
    /**
     * Set only in runFfmpeg, so it stays null if encoding never started.
     */
    FFmpeg ffmpeg = null;
    /**
     * Lets onReadyToConvert start encoding at most once.
     */
    boolean firstRun = true;
    AlertDialog cancelDialog = null;
    private LinearLayout adContainer;

    /**
     * Builds the input and output paths and one of three FFmpeg commands. Frames are read from
     * VideoMaker/temppics/ under the app's external files dir, with four-digit names such as
     * videoslide_0001.png, and the video goes to Photo Video Maker/PhotoVideos/<videoName>.mp4
     * under shared external storage.
     */
    private void startEncoding() {

        String extStorage = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Appends a slash only when it is missing, so the folder names below join into valid
        // paths.
        if (!extStorage.endsWith("/")) {
            extStorage = extStorage + "/";
        }

        String appFolder = getExternalFilesDir(null).getAbsolutePath();
        if (!appFolder.endsWith("/")) {
            appFolder = appFolder + "/";
        }

        String appFolderMainPath = appFolder + "VideoMaker/";
        String appFolderPath = appFolderMainPath + "temppics/";

        String videomakerfolder = extStorage
                + "Photo Video Maker/";

        String videoDirPath = videomakerfolder + "PhotoVideos/";
        File videoDirFile = new File(videoDirPath);
        // Creates any missing folders in the output path so FFmpeg can open the file there.
        videoDirFile.mkdirs();

        outputPath = videoDirPath + videoName + ".mp4";

        // With a song, stream 0:0 (the frames) and 1:0 (the first stream of the song) are mapped
        // into one file; without one, only the frames are encoded.
        if (songUri != null && songUri.length() > 0) {

            // Song is longer than the slideshow: stop at the shortest stream
            if (Integer.valueOf(duration) > totalMillis) {
                // Input rate 1/N shows each picture for N seconds: speedPerPic 4000 gives "-r
                // 1/4", and the output -r 25 repeats frames to fill 25 per second. -shortest ends
                // the file when the frames run out instead of playing on to the end of the song.
                String[] array = new String[]{
                        "-r", "1/" + (speedPerPic / 1000),
                        "-i", appFolderPath + "videoslide_%04d.png",
                        "-i", songUri,
                        "-map", "0:0",
                        "-map", "1:0",
                        "-vcodec", "libx264",
                        "-acodec", "aac",
                        "-r", "25", "-pix_fmt", "yuv420p",
                        "-shortest",
                        outputPath};
                runFfmpeg(array, outputPath);
            } else {
                // Same command without -shortest, since here the song is not longer than the
                // slideshow.
                String[] array = new String[]{
                        "-r", "1/" + (speedPerPic / 1000),
                        "-i", appFolderPath + "videoslide_%04d.png",
                        "-i", songUri,
                        "-map", "0:0",
                        "-map", "1:0",
                        "-vcodec", "libx264",
                        "-acodec", "aac",
                        "-r", "25", "-pix_fmt", "yuv420p",
                        outputPath};
                runFfmpeg(array, outputPath);

            }

        } else {

            // No audio input, so no -map or audio codec is given; the length is the frame count
            // times the seconds per frame.
            String[] array = new String[]{
                    "-r", "1/" + (speedPerPic / 1000),
                    "-i", appFolderPath + "videoslide_%04d.png",
                    "-vcodec", "libx264",
                    "-r", "25", "-pix_fmt", "yuv420p",
                    outputPath};
            runFfmpeg(array, outputPath);
        }

    }

    /**
     * Requests one native ad. The loaded and the failed callbacks both end in onReadyToConvert, so
     * encoding waits for the ad request to settle either way.
     */
    private void loadNativeAd() {


        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // Inflated with a null parent because adContainer receives it below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativexmlbtad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(MusicVideoConversion.this, R.color.nativeborder));
                // Clears any earlier content so the container holds only this ad view.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                // Must be set before onReadyToConvert, which returns early while it is false.
                adLoaded = true;
                onReadyToConvert();

            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed ad still unblocks encoding; without this line the conversion would
                // never start.
                adLoaded = true;
                onReadyToConvert();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });

        NativeAdOptions.Builder adbuilder = new NativeAdOptions.Builder()
                .b(2);

        builder.withNativeAdOptions(adbuilder.build());

        builder.build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * Runs after the user confirms cancel. It deletes the frames in the background, then on the
     * main thread deletes the partial output, rescans its path, dismisses the wait dialog and
     * closes with result code 4.
     */
    private class ExitCleanupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog from onCreate, which is not cancelable, to block input during
            // cleanup.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the output file is deleted here; the frames were removed in doInBackground,
            // which runs first.
            if (outputPath != null) {
                File file = new File(outputPath);
                file.delete();
            }

            try {
                // Asks the media scanner about the output path after the delete.
                scanMediaFile(outputPath);
            }catch (Exception e){e.printStackTrace();}

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(4);
            finish();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Deletes plain files in the frame folder only; subfolders and the folder itself are
            // kept. A missing folder makes listFiles return null, and the loop is skipped.
            try {
                String sdDir = getExternalFilesDir(null).toString();
                final File dir = new File(sdDir + "/VideoMaker/temppics/");
                File[] files = dir.listFiles();

                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].isDirectory()) {
                            files[i].delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Deletes the frames after FFmpeg ends, without closing the screen or showing a dialog, so the
     * result stays visible.
     */
    private class TempCleanupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String sdDir = getExternalFilesDir(null).toString();
                final File dir = new File(sdDir + "/VideoMaker/temppics/");
                File[] files = dir.listFiles();

                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].isDirectory()) {
                            files[i].delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while encoding; after the end it closes with result code 4.
        if (finished) {
            setResult(4);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_video_conversion);

        PreferenceManager.getDefaultSharedPreferences(this);
        // Loaded before setTitleText, which spans the title with this typeface and so needs it
        // set.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitleText("Converting");
        topName = (TextView) findViewById(R.id.topname);
        seekBarPercent = (SeekBar) findViewById(R.id.seekbarpercent);
        // Only shows progress; the user cannot drag it.
        seekBarPercent.setEnabled(false);
        percentText = (TextView) findViewById(R.id.percent);
        percent1Text = (TextView) findViewById(R.id.percent1);
        cancelButton = (Button) findViewById(R.id.cancel);
        gson = new Gson();
        cancelButton.setTypeface(typeface);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        // Stays up until onReadyToConvert runs, which happens once the ad request ends.
        progressDialog.show();

        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAd();

        Type type = new TypeToken<ArrayList<BucketInfo>>() {
        }.getType();
        // Decodes the preview list sent as JSON; if it is null or empty, onReadyToConvert skips
        // encoding.
        previewItems = gson
                .fromJson(getIntent().getStringExtra("nextalbumarraypreview"),
                        type);

        videoName = getIntent().getStringExtra("videoName");
        songUri = getIntent().getStringExtra("songUri");
        duration = getIntent().getStringExtra("duration");
        // totalMillis defaults to 0. With 0, the percent math in the progress handler throws, and the
        // shown percent stays unchanged.
        totalMillis = getIntent().getIntExtra("totalSec", 0);
        speedPerPic = getIntent().getIntExtra("speedPerPic", 0);
        // Progress is shown in percent, 0 to 100.
        seekBarPercent.setMax(100);

        cancelDialog = new AlertDialog.Builder(MusicVideoConversion.this)
                .create();
        cancelDialog.setCancelable(false);
        cancelDialog.setMessage("Do you want to cancel ?");
        cancelDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        // ffmpeg is null if encoding never started; the catch lets cleanup run
                        // anyway.
                        try {
                            ffmpeg.killRunningProcesses();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            new ExitCleanupTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        cancelDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text acts as the mode switch: onSuccess relabels it to Preview Video,
                // after which a tap opens FinalActivity with the video name and output path
                // instead of the cancel dialog.
                if (cancelButton.getText().toString().equalsIgnoreCase("cancel")) {
                    cancelDialog.show();
                } else {
                    Intent intent = new Intent(MusicVideoConversion.this,
                            FinalActivity.class);
                    intent.putExtra("videoname", videoName);
                    intent.putExtra("imagedata", outputPath);

                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home arrow finishes only after encoding ends; the event still goes to the superclass
        // either way.
        if (id == android.R.id.home) {

            if (finished) {
                setResult(4);
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from both ad callbacks. Starts encoding only after the ad attempt ends and only on
     * the first call. It dismisses the wait dialog even when there is nothing to encode.
     */
    void onReadyToConvert() {
        if (!adLoaded) {
            return;
        }
        if (!firstRun) {
            return;
        }

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstRun = false;
        if (previewItems != null && previewItems.size() > 0) {
            startEncoding();
        }

    }

    /**
     * Turns an FFmpeg "HH:mm:ss.hh" time into milliseconds by parsing it as a UTC time on
     * 1970-01-01, so the epoch value equals the offset. The hundredths get a 0 to be read as
     * milliseconds: "00:01:05.50" gives "65500". Returns null when the text does not parse.
     */
    String parseTimeToMillis(String time) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = f.parse(
                    "1970-01-01 " +
                            time + "0");
            if (date != null) {
                return String.valueOf(date.getTime());
            }
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes one path to the media scanner; the completion callback does nothing.
     */
    void scanMediaFile(String outp) {
        MediaScannerConnection.scanFile(this,
                new String[]{outp}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    void setTitleText(String text) {
        SpannableString s = new SpannableString(text);
        // FontType spans the whole title, from 0 to its length, so every character uses the
        // typeface.
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
    }

    /**
     * Binds the ad assets to the inflated layout's views. A missing body or call-to-action is made
     * INVISIBLE and keeps its space; a missing icon is GONE and frees its space. setNativeAd comes
     * last, after every asset view is registered.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        ImageView icon = ((ImageView) adView.findViewById(R.id.native_ad_icon));
        TextView title = ((TextView) adView.findViewById(R.id.native_ad_title));
        TextView text = ((TextView) adView.findViewById(R.id.native_ad_body));
        MediaView media = ((MediaView) adView.findViewById(R.id.native_ad_media));
        Button callToAction = ((Button) adView.findViewById(R.id.native_ad_call_to_action));
        adView.setMediaView(media);
        adView.setHeadlineView(title);
        adView.setBodyView(text);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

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

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        if (vc.hasVideoContent()) {
            // Register lifecycle callbacks for the ad's video.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                public void a() {
                    super.a();
                }
            });
        }

        adView.setNativeAd(nativeAd);

    }

    /**
     * Starts the command asynchronously; outfile is captured for the media scan in onSuccess. If a
     * command is already running, execute throws, the exception is logged and no new encoding
     * starts.
     */
    void runFfmpeg(String[] command, final String outfile) {
        try {

            ffmpeg = FFmpeg.getInstance(MusicVideoConversion.this);
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // This handler and onFailure() both dismiss the cancel dialog, clear keep-screen-on,
                    // delete the frames and set finished, which unlocks back and home.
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
                    try {
                        new TempCleanupTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finished = true;
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);

                    try {
                        cancelDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        new TempCleanupTask().execute();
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
                public void onProgress(String message) {
                    super.onProgress(message);

                    progressCount++;

                    try {
                        // Takes the text between "time=" and the next space, such as 00:00:05.00
                        // from a status line. Lines without "time=" throw here and are skipped by
                        // the catch.
                        String part = message.split("time=")[1].split(" ")[0].trim();
                        if (part != null) {
                            String elapsedText = parseTimeToMillis(part);
                            if (elapsedText != null) {
                                long elapsedMillis = Long.valueOf(elapsedText);
                                // Both times are in milliseconds: 5000 of 20000 gives 25. The long
                                // division truncates before the float conversion.
                                long total = elapsedMillis * 100;
                                float calc = total / totalMillis;
                                seekBarPercent.setProgress(Math.round(calc));
                                percentText.setText(Math.round(calc) + "%");
                                percent1Text.setText(Math.round(calc) + "/100");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);

                    // Unlike onFailure, this does not delete the frames or clear keep-screen-on;
                    // onFinish does both.
                    try {
                        cancelDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        scanMediaFile(outfile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The finished look is applied only when videoName is not empty; finished
                        // is set either way.
                        if (videoName != null && videoName.length() > 0) {
                            setTitleText("Converted");
                            topName.setText("Done");
                            seekBarPercent.setProgress(100);
                            percentText.setText("100%");
                            percent1Text.setText("100/100");
                            cancelButton.setText("Preview Video");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finished = true;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    try {
                        // Keeps the screen on while encoding; onFinish and onFailure clear the
                        // flag.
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
