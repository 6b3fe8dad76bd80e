/*
 * Trims or reverses a video with ffmpeg and shows its progress, but only after a native ad request
 * has either loaded or failed. onCreate shows a blocking progress dialog and requests the ad. Both
 * ad callbacks set adLoaded and call startConversion, and the notStarted flag lets that method run
 * only once. startConversion builds the ffmpeg arguments from intent extras and hands them to
 * runFfmpeg, whose callbacks update the seek bar and percent labels and set finished. Back and
 * home presses are ignored until finished is set, and the cancel button either kills ffmpeg and
 * deletes the output, or after success opens FinalActivity.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoEditorConversion extends AppCompatActivity {

    private LinearLayout adContainer;
    /**
     * Set true by the ffmpeg success, failure and finish callbacks; until then back and home
     * presses do nothing.
     */
    private boolean finished=false;
    /**
     * True once the ad request has settled, whether it loaded or failed; startConversion will not
     * run without it.
     */
    private boolean adLoaded=false;
    private Typeface typeface;
    private ActionBar actionBar;
    private TextView topNameText;
    private SeekBar seekBar;
    private TextView percentText;
    private TextView percent1Text;
    private Button cancelButton;
    /**
     * Output path from the "filepath" extra: ffmpeg writes here, cancel deletes it, and the
     * Preview click passes it on.
     */
    String filePath=null;
    ProgressDialog progressDialog;
    /**
     * Guards startConversion so the ffmpeg job is launched at most once, even when more than one
     * ad callback calls it.
     */
    boolean notStarted=true;
    FFmpeg ffmpeg=null;
    AlertDialog cancelDialog=null;

    // function to load native ad
    private void loadNativeAd(){
        // Requests one native ad; the success path and the failure path both end in
        // startConversion, so the conversion waits for the request to settle either way.
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflates the ad layout, fills it, and replaces whatever the container held, then
                // marks the ad as settled.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativexmlbtad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideoEditorConversion.this, R.color.nativeborder));
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adLoaded=true;
                startConversion();
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed ad still counts as settled, so the conversion is not blocked.
                adLoaded=true;
                startConversion();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.b(2);
        builder.withNativeAdOptions(adOptions.build());
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    // handle back press.  prevent back pressing while converting
    @Override
    public void onBackPressed() {
        // While ffmpeg runs the back press is swallowed; once an outcome callback has set
        // finished, it closes the activity.
        if(finished) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_video_conversion);
        PreferenceManager.getDefaultSharedPreferences(this);

        // setup custom typeface
        typeface=Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));

        // setup actionbar
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setActionBarTitle("Converting");

        // setup views
        topNameText = findViewById(R.id.topname);
        seekBar = findViewById(R.id.seekbarpercent);
        seekBar.setEnabled(false);
        percentText = findViewById(R.id.percent);
        percent1Text = findViewById(R.id.percent1);
        topNameText = findViewById(R.id.topname);
        cancelButton = findViewById(R.id.cancel);

        // setup typeface
        cancelButton.setTypeface(typeface);

        // get intent data
        filePath = getIntent().getStringExtra("filepath");
        getIntent().getLongExtra("fulllength", 0);

        // setup progress dialog
        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // load native ad
        adContainer=(LinearLayout)findViewById(R.id.adview);
        loadNativeAd();

        // set max value to seekbar
        seekBar.setMax(100);

        // build cancel option alert dialog
        cancelDialog=new AlertDialog.Builder(this).create();
        cancelDialog.setCancelable(false);
        cancelDialog.setMessage("Do you want to cancel ?");
        cancelDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    // Stops the running ffmpeg job; if runFfmpeg never ran, the exception is
                    // caught and cancellation carries on.
                    ffmpeg.killRunningProcesses();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Deletes the partial output, then scans the same path so the media index reflects
                // the deletion.
                if(filePath!=null) {
                    File file = new File(filePath);
                    file.delete();
                }
                try {
                    scanFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        cancelDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as state: any text other than cancel (onSuccess sets Preview)
                // opens FinalActivity with the output path as "imagedata".
                if(cancelButton.getText().toString().equalsIgnoreCase("cancel")) {
                    cancelDialog.show();
                } else {
                    Intent intent = new Intent(VideoEditorConversion.this, FinalActivity.class);
                    intent.putExtra("from", getIntent().getStringExtra("from"));
                    intent.putExtra("videoname", getIntent().getStringExtra("videoName"));
                    intent.putExtra("imagedata", filePath);
                    startActivity(intent);
                }
            }
        });
    }

    // actionbar item click handler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // actionbar back click handler. prevent while converting
            case android.R.id.home:
                // Same rule as back: home closes the activity only after finished is set;
                // otherwise it falls through to the default handling.
                if(finished) {
                    finish();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    // starts conversion on native ad load
    void startConversion() {
        // Runs only after the ad settled and only the first time.
        if(adLoaded && notStarted) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            notStarted=false;
            String []command=null;
            // Expects a "source" extra; edit mode cuts between the selected start and end times
            // with -codec copy, so streams are copied without re-encoding.
            if(getIntent().getStringExtra("source").equalsIgnoreCase("edit")) {
                command=new String[] {"-i", getIntent().getStringExtra("path"), "-ss", getIntent().getStringExtra("getSelectedMinValue"),  "-codec", "copy", "-to", getIntent().getStringExtra("getSelectedMaxValue"), filePath};
            } else if(getIntent().getStringExtra("source").equalsIgnoreCase("reverse")) {
                // Reverse mode re-encodes: the trim filter gets whole seconds from the millisecond
                // extras by integer division (12500 gives 12), reverse flips the frame order, and
                // -an drops audio.
                command=new String[] {"-i", getIntent().getStringExtra("path"), "-ss", getIntent().getStringExtra("getSelectedMinValue"),  "-to", getIntent().getStringExtra("getSelectedMaxValue"), "-vf", "trim=" + getIntent().getIntExtra("getSelectedMinValueInt", 0) / 1000 + ":" + getIntent().getIntExtra("getSelectedMaxValueInt", 0) / 1000 + ", reverse", "-an", filePath};
            }
            runFfmpeg(command, filePath);
        }
    }

    // convert time in string to milliseconds
    String timeToMillis(String time) {
        // Prefixes the epoch date and parses in UTC, so the result is the offset from midnight.
        // ffmpeg gives hundredths, which a 0 turns into milliseconds: "00:01:05.12" gives "65120".
        // Returns null when the text cannot be parsed.
        SimpleDateFormat f=null;
        try {
            f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = f.parse("1970-01-01 " + time + "0");
            if(d!=null) {
                return String.valueOf(d.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    // scan newly created video in file system
    void scanFile(String filepath) {
        // Asks the media scanner to index the path; the completion callback does nothing.
        MediaScannerConnection.scanFile(VideoEditorConversion.this, new String[] {filepath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    // setup actionbar title
    void setActionBarTitle(String title) {
        SpannableString s=new SpannableString(title);
        // Applies the custom typeface span across the whole title.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
    }

    //Native ad loaded, populate Ad fields
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Registers each asset view with the ad view before filling it, so the SDK knows which
        // view shows which asset.
        adView.setMediaView((MediaView) adView.findViewById(R.id.native_ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action keeps its space (INVISIBLE), while a missing icon
        // collapses (GONE).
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
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void a() {
                    super.a();
                }
            });
        }

        // Binds the ad last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    // runs ffmpeg command
    void runFfmpeg(String []command, final String outputPath) {
        try {
            ffmpeg=FFmpeg.getInstance(this);
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // A failed dismiss is printed and ignored, so the remaining success steps
                    // still run.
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

                    // Switches the screen to its done state; the Preview label routes the next
                    // button click to FinalActivity.
                    setActionBarTitle("Converted");
                    topNameText.setText("Done");
                    seekBar.setProgress(100);
                    percentText.setText("100%");
                    percent1Text.setText("100/100");
                    cancelButton.setText("Preview");

                    finished=true;
                }

                @Override
                public void onFailure(String s) {
                    try {
                        cancelDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Drops the keep-screen-on flag that onStart added, then unblocks back
                        // navigation.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finished=true;
                }

                @Override
                public void onFinish() {
                    try {
                        cancelDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Clears the flag added in onStart and marks the run finished.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finished=true;
                }

                @Override
                public void onStart() {
                    try {
                        // Keeps the screen on while the job runs.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(String s) {
                    try {
                        // read the current ffmpeg time and show it as a percentage of the selected range
                        String time=s.split("time=")[1].split(" ")[0].trim();
                        if(time!=null) {
                            final String outMillis = timeToMillis(time);
                            if(outMillis!=null) {
                                // Elapsed output time divided by the selected range length, in
                                // long integer division: 15000 ms in a 10000 to 40000 range gives
                                // 1500000 / 30000 = 50.
                                final float progress=Long.valueOf(outMillis) * 100L / (getIntent().getIntExtra("getSelectedMaxValueInt", 0) - getIntent().getIntExtra("getSelectedMinValueInt", 0));
                                // The view updates are posted through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        seekBar.setProgress(Math.round(progress));
                                        percentText.setText(Math.round(progress) + "%");
                                        percent1Text.setText(Math.round(progress) + "/100");
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is already running, this one is not started and the
            // exception is only printed.
            e.printStackTrace();
        }
    }

}
