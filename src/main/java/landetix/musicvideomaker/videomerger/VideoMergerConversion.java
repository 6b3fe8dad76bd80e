/*
 * Runs a two-stage ffmpeg job that joins several video clips into one file and shows its progress.
 * It holds off until the native ad has loaded or failed to load. Then it re-encodes each clip from
 * the "path" intent extra in turn into a temporary MP4 with the same frame size and codecs, and
 * records each temp file in a concat list. After the last clip succeeds, the list is written to a
 * text file and ffmpeg's concat demuxer copies the streams into the "filePath" output. A cancel
 * dialog stops both ffmpeg runs and deletes the temp files and the partial output. A finished
 * merge turns the cancel button into a preview link.
 */
package landetix.musicvideomaker.videomerger;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoController;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import landetix.musicvideomaker.FinalActivity;
import landetix.musicvideomaker.FontType;
import landetix.musicvideomaker.R;

/**
 * The ffmpeg callbacks update the views and flags directly, so segment and merge state lives in
 * fields shared by every stage of the chain.
 */
public class VideoMergerConversion extends AppCompatActivity {

    private TextView topLabel;
    private SeekBar progressBar;
    private TextView progressText;
    private TextView percentText;
    private Button cancelButton;
    private ActionBar actionBar;
    private Typeface typeface;
    /**
     * Set by either ad outcome; beginConversion does nothing until it is true.
     */
    private boolean adLoaded = false;
    /**
     * Becomes true when the merge ends or any segment fails; until then the back key and the home
     * arrow are ignored.
     */
    private boolean conversionDone = false;
    private LinearLayout adContainer;

    String outputFilePath = null;
    String videoName = null;

    /**
     * Guards beginConversion so the segment chain starts once, even if both ad callbacks fire.
     */
    boolean notStarted = true;

    /**
     * Length of the segment currently encoding, in milliseconds; it is the divisor for that
     * segment's progress percentage.
     */
    long durationMs;
    /**
     * Running sum of every segment's duration, added to as each segment starts, so by the merge
     * stage it covers all clips.
     */
    long totalMs;

    /**
     * Stays null until the merge stage starts, so a cancel during segment encoding throws here and
     * the catch in the Yes handler swallows it.
     */
    FFmpeg ffmpegConvert = null;
    /**
     * Instance running the per-clip re-encodes.
     */
    FFmpeg ffmpegSegment;

    androidx.appcompat.app.AlertDialog cancelDialog = null;
    ProgressDialog progressDialog;

    /**
     * Index of the clip being encoded, advanced only after the previous segment succeeds.
     */
    int segmentIndex = 0;

    /**
     * Collects one "file '<path>'" line per segment, in encoding order, in the input format of
     * ffmpeg's concat demuxer.
     */
    StringBuilder concatList = new StringBuilder();

    @Override
    public void onBackPressed() {
        // Without a super call, back presses are swallowed while encoding runs, so the user must
        // go through the cancel dialog.
        if (conversionDone) {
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
        setActionBarTitle("Preparing");
        topLabel = (TextView) findViewById(R.id.topname);
        progressBar = (SeekBar) findViewById(R.id.seekbarpercent);
        progressBar.setEnabled(false);
        percentText = (TextView) findViewById(R.id.percent);
        progressText = (TextView) findViewById(R.id.percent1);
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setTypeface(typeface);

        // The "path" string-array extra, read later in convertSegment, must hold at least one
        // clip, and its first entry sets the target frame size.
        outputFilePath = getIntent().getStringExtra("filePath");
        videoName = getIntent().getStringExtra("videoName");

        topLabel.setText("Preparing");

        // Blocks the screen until beginConversion dismisses it once the ad request settles.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        adContainer = (LinearLayout) findViewById(R.id.adview);

        // Conversion starts from the ad callbacks, not from here.
        loadNativeAd();

        progressBar.setMax(100);
        // The cancel confirmation is built once and reused; the ffmpeg callbacks dismiss it so it
        // doesn't linger after a job ends.
        cancelDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .create();
        cancelDialog.setCancelable(false);
        cancelDialog.setMessage("Do you want to cancel ?");
        cancelDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    // Each kill sits in its own try so that a failure on the first, such as the
                    // null merge instance, still lets the second run.
                    ffmpegConvert.killRunningProcesses();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ffmpegSegment.killRunningProcesses();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Deletes temp segments and the partial output in the background, then finishes
                // the activity.
                new ClearTempFilesAndFinishTask().execute();
            }
        });
        cancelDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merge success handler changes the label to "Preview", which sends later
                // clicks to the else branch.
                if (cancelButton.getText().toString().equalsIgnoreCase("cancel")) {
                    cancelDialog.show();
                } else {
                    // Hands the merged file to the final screen: "imagedata" carries the output
                    // path and "from" is set to "4".
                    Intent intent = new Intent(VideoMergerConversion.this, FinalActivity.class);
                    intent.putExtra("videoname", videoName);
                    intent.putExtra("imagedata", outputFilePath);
                    intent.putExtra("from", "4");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key: it only closes the activity once
                // conversion is done.
                if (conversionDone) {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    void beginConversion() {
        if (adLoaded) {
            // notStarted is cleared before the first segment starts, so a second ad callback can't
            // start a second chain.
            if (notStarted) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notStarted = false;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Keeps the screen awake while segments encode. The end callbacks in runFfmpeg
                // and a failed segment clear the flag again.
                convertSegment(0);
            }
        }
    }

    /**
     * Runs the final concat command; outputPath is the merged file, used here only for the media
     * scan after success.
     */
    void runFfmpeg(String[] command, final String outputPath) {
        try {
            ffmpegConvert = FFmpeg.getInstance(this);
            ffmpegConvert.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                // Merge failure shows no toast and leaves the UI on its last progress values, but
                // still marks the work done so the user can leave.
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

                    try {
                        new ClearTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Lets the back key and the home arrow close the activity after a failed
                    // merge.
                    conversionDone = true;
                }

                // On success the temp segments and list file are deleted in the background, and
                // the merged file is scanned so it is listed in the media store.
                @Override
                public void onSuccess(String s) {
                    try {
                        cancelDialog.dismiss();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try {
                        new ClearTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Wrapped in a try so that a scan error can't stop the UI from switching
                        // to its finished state below.
                        scanMediaFile(outputPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setActionBarTitle("Converted");
                    topLabel.setText("Done");
                    progressBar.setProgress(100);
                    percentText.setText("100%");
                    progressText.setText("100/100");
                    // Changing the label switches the button's click handler from cancelling to
                    // previewing.
                    cancelButton.setText("Preview");
                    conversionDone = true;

                }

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
                    conversionDone = true;
                }

                @Override
                public void onStart() {
                    try {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        setActionBarTitle("Merging");
                        topLabel.setText("Merging videos...");
                        progressBar.setProgress(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(String s) {
                    try {
                        // Takes the text between "time=" and the next space; a progress line
                        // without "time=" throws ArrayIndexOutOfBoundsException here, and the
                        // catch skips that line.
                        String part = s.split("time=")[1];
                        part = part.split(" ")[0];
                        part = part.trim();
                        if (part != null) {
                            part = timeToMillis(part);
                            if (part != null) {
                                long millis = Long.valueOf(part);
                                // Same integer percentage as the segment progress, measured
                                // against totalMs, the segments' durations added up.
                                float percent = (millis * 100 / totalMs);
                                progressBar.setProgress(Math.round(percent));
                                percentText.setText(Math.round(percent) + "%");
                                progressText.setText(Math.round(percent) + "/" + "100");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is still running, this merge never starts and none of the
            // callbacks above fire.
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of the written list file, or null when no segment was recorded or
     * the write failed.
     */
    String writeConcatList() {
        try {
            // An empty list means no segment reached convertSegment, so no file is written.
            if (concatList != null && concatList.length() > 0) {
                String mpath = getExternalFilesDir(null).getAbsolutePath();
                if (!mpath.endsWith("/")) {
                    mpath = mpath + "/";
                }
                mpath = mpath + "VideoMerger/tempvideos/";
                File folder = new File(mpath);
                folder.mkdirs();
                // The list file lives in the same temp folder as the segments, so the temp cleanup
                // tasks remove it along with them.
                File outputFile = new File(folder, "tempvidlist.txt");
                FileWriter fileWriter = new FileWriter(outputFile);
                fileWriter.append(concatList.toString());
                fileWriter.flush();
                fileWriter.close();
                // The concat command later reads this path with -safe 0, which lets it accept the
                // absolute file paths in the list.
                return outputFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes clip number index to a temp MP4 and starts its ffmpeg run. Success on a clip calls
     * this again for the next one, so all clips pass through here in order.
     */
    void convertSegment(int index) {
        String mpath = getExternalFilesDir(null).getAbsolutePath();
        if (!mpath.endsWith("/")) {
            mpath = mpath + "/";
        }
        mpath = mpath + "VideoMerger/tempvideos/";
        File folder = new File(mpath);
        folder.mkdirs();
        // If the temp folder couldn't be created, the segment is written straight into the app's
        // external files folder instead.
        if (folder.isDirectory()) {

        } else {
            mpath = getExternalFilesDir(null).getAbsolutePath();
            if (!mpath.endsWith("/")) {
                mpath = mpath + "/";
            }
        }
        // Names follow "video_0" plus the index, so index 3 gives video_03.mp4 and index 12 gives
        // video_012.mp4.
        String outputFile = mpath + "video_0" + index + ".mp4";
        // The entry is added before encoding starts, so the list order matches the clip order in
        // the "path" extra.
        concatList.append("file '" + outputFile + "'" + System.getProperty("line.separator"));
        // Target width and height always come from the first clip. For a 1280x720 target and a
        // 640x480 clip, the scale factor is min(1280/640, 720/480) = 1.5, giving 960x720, and pad
        // centres it with (1280-960)/2 = 160 px on each side. The escaped commas keep min() intact
        // inside the filter chain.
        String[] size = getVideoSize(getIntent().getStringArrayExtra("path")[0]);
        // Scale each clip to fit the first clip's frame size, padding to keep the aspect ratio, so
        // that the segments can be joined by stream copy
        String[] command = {
                "-i",
                getIntent().getStringArrayExtra("path")[index],
                "-vf", "scale=iw*min(" + size[0] + "/iw\\," + size[1] + "/ih):ih*min(" + size[0] + "/iw\\," + size[1] + "/ih),pad=" + size[0] + ":" + size[1] + ":(" + size[0] + "-iw)/2:(" + size[1] + "-ih)/2",
                "-c:v", "libx264", "-c:a", "aac", "-preset", "ultrafast", "-crf", "25",
                outputFile};
        // If the duration can't be read, getVideoDuration returns "0", and the long division in
        // onProgress then throws an ArithmeticException that is caught, so the bar stays still for
        // that clip.
        durationMs = Long.parseLong(getVideoDuration(getIntent().getStringArrayExtra("path")[index]));
        totalMs += durationMs;
        // outputFilePath, the merged file, is passed as outputPath here; each segment itself is
        // written to the outputFile named inside the command.
        runSegmentFfmpeg(command, outputFilePath, index);
    }

    /**
     * Runs one segment's encode. On success it either starts the next segment or, after the last
     * index, the merge, so only one ffmpeg command runs at a time.
     */
    void runSegmentFfmpeg(String[] command, final String outputPath, final int index) {
        try {
            ffmpegSegment = FFmpeg.getInstance(this);
            ffmpegSegment.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    // A failed segment ends the chain: no later clip is encoded and no merge is
                    // run.
                    super.onFailure(s);
                    try {
                        new ClearTempFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
                    // The toast is the only sign of a segment error; the screen keeps its
                    // "Preparing for merge" label.
                    Toast.makeText(VideoMergerConversion.this, "Error occured", Toast.LENGTH_SHORT).show();
                    conversionDone = true;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The label shows a 1-based count, so the third of five clips reads "(3/5)".
                    // Only later segments reset the bar, clearing the previous clip's progress.
                    if (index == 0) {
                        try {
                            topLabel.setText("Preparing for merge... ("+(index+1)+"/" + getIntent().getStringArrayExtra("path").length + ")");
                            setActionBarTitle("Preparing");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            topLabel.setText("Preparing for merge... ("+(index+1)+"/" + getIntent().getStringArrayExtra("path").length + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBar.setProgress(0);
                    }
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    try {
                        String part = s.split("time=")[1];
                        part = part.split(" ")[0];
                        part = part.trim();
                        if (part != null) {
                            part = timeToMillis(part);
                            if (part != null) {
                                long millis = Long.valueOf(part);
                                // durationMs belongs to this segment, since segments run one at a
                                // time. For example, 3000 ms done of a 12000 ms clip gives
                                // 3000*100/12000 = 25.
                                float percent = (millis * 100 / durationMs);
                                progressBar.setProgress(Math.round(percent));
                                percentText.setText(Math.round(percent) + "%");
                                progressText.setText(Math.round(percent) + "/" + "100");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // Only the last index triggers the merge; the concat list is complete by then
                    // because each earlier segment appended its line before encoding.
                    if (index == getIntent().getStringArrayExtra("path").length - 1) {
                        // All segments share the same codecs and frame size, so the concat step
                        // can copy the streams without re-encoding.
                        String concatFile = writeConcatList();
                        runFfmpeg(new String[]{
                                "-f", "concat", "-safe", "0", "-i", concatFile, "-c", "copy", outputPath
                        }, outputPath);
                    } else {
                        // segmentIndex moves in step with index, so the next call encodes the clip
                        // after the one that just finished.
                        segmentIndex++;
                        convertSegment(segmentIndex);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the container's duration metadata in milliseconds and returns it as a decimal string.
     */
    private String getVideoDuration(String filePath) {
        int duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(filePath).getAbsolutePath());
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as an unreadable file or missing metadata, leaves duration at 0, so
        // the result is "0" instead of an exception.
        return duration + "";
    }

    /**
     * Returns {width, height} as metadata strings; an entry stays null if that value couldn't be
     * read.
     */
    private String[] getVideoSize(String filePath) {
        String[] size = new String[2];
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(filePath).getAbsolutePath());
            size[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            size[1] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Removes the temp files after a merge or a failed segment, without finishing the activity.
     */
    private class ClearTempFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // listFiles returns null when the folder is missing, which the null check below
                // treats as nothing to delete.
                File[] files = new File(getExternalFilesDir(null).toString() + "/VideoMerger/tempvideos").listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // Only plain files are removed: the segments and tempvidlist.txt.
                        // Subfolders and the temp folder itself stay.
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

    // Converts an ffmpeg "HH:mm:ss.SSS" time stamp into milliseconds
    String timeToMillis(String time) {
        try {
            // A new formatter is built on each call, so progress callbacks share no formatter
            // state.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Pinning the zone to UTC keeps the device offset out of the result. ffmpeg's time has
            // hundredths, so a 0 makes them milliseconds: "00:00:04.50" gives 4500.
            Date date = simpleDateFormat.parse("1970-01-01 " + time + "0");
            if (date != null) {
                return String.valueOf(date.getTime());
            } else {
                return null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the media scanner to index the file so other apps can list it; the completion callback
     * does nothing, so the scan result is not checked.
     */
    void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(this,
                new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Wraps the whole title in a FontType span made with the typeface loaded in onCreate, so
     * typeface must be set before the first call.
     */
    void setActionBarTitle(String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
    }

    /**
     * Cancel path: shows the wait dialog, clears the temp files off the UI thread, then deletes
     * the partial merged file and closes the activity.
     */
    private class ClearTempFilesAndFinishTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File[] files = new File(getExternalFilesDir(null).toString() + "/VideoMerger/tempvideos").listFiles();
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

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if(outputFilePath!=null)
                {
                    // Deleted even if the merge never started; a missing file just makes delete
                    // return false.
                    new File(outputFilePath).delete();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try{
                scanMediaFile(outputFilePath);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs last, after cleanup, so the activity closes only once its files are gone.
            finish();
        }
    }

    /**
     * Binds the loaded ad's assets to the views in the inflated ad layout, hiding a slot when its
     * asset is missing.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // Set the media view.
        ImageView iconView=adView.findViewById(R.id.native_ad_icon);
        TextView headline=adView.findViewById(R.id.native_ad_title);
        TextView body=adView.findViewById(R.id.native_ad_body);
        MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        Button cta=adView.findViewById(R.id.native_ad_call_to_action);
        // Each view is registered with the ad view before its content is filled in, so
        // getHeadlineView and the other getters below return these same views.
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setIconView(iconView);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space in the layout, while a missing icon below uses GONE
            // and gives its space up.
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

        VideoController videoController=nativeAd.getVideoController();
        // The lifecycle callback is attached only when the ad carries video; its override just
        // calls super.
        if(videoController.hasVideoContent())
        {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks(){
                @Override
                public void a() {
                    super.a();
                }
            });
        }

        // Called after every asset view is set up, handing the ad to the view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad. Both the loaded and failed callbacks set adLoaded and call
     * beginConversion, so conversion starts whether or not an ad arrives.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(VideoMergerConversion.this, "ca-app-pub-0000000000000000/0000000000");

        // The loaded ad is inflated into a new view that replaces whatever adContainer held.
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativexmlbtad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideoMergerConversion.this, R.color.nativeborder));
                adContainer.removeAllViews();
                adContainer.addView(adView);
                // Set before beginConversion, whose first check needs it.
                adLoaded=true;
                beginConversion();
            }
        });

        com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        adOptionsBuilder.b(2);

        adLoaderBuilder.withNativeAdOptions(adOptionsBuilder.build());

        // The failure path unblocks conversion the same way as a loaded ad; onAdLoaded adds
        // nothing beyond super.
        adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adLoaded=true;
                beginConversion();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // The request is asynchronous: onCreate returns while the ad loads, and the wait dialog
        // stays up until one of the callbacks fires.
        adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
    }
}
