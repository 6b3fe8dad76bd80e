/*
 * Lets the user pick a start and end point in the video named by the launching intent's "path"
 * extra, previews that range, and passes the choice on to VideoEditorConversion. onCreate reads
 * the video's duration with MediaMetadataRetriever and builds a RangeSeekBar over it. It then
 * wires the seek bar, a tap-to-play container and a one-second CountDownTimer, which share
 * timerOffset so playback stops at the range end. The save menu item starts SaveMP3 for request
 * code 1, either directly or once a loaded interstitial closes, and onActivityResult forwards the
 * chosen name and range. Native ads fill adContainer, with a NativeAdLoader fallback when the ad
 * library's load fails.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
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

import landetix.musicvideomaker.rangeseekbar.RangeSeekBar;

public class VideoEditorActivity extends AppCompatActivity {



    /**
     * Output path and name come from the SaveMP3 result extras "filename" and "videoname", or from
     * saved state; both stay null until then.
     */
    String outputFilePath=null;
    String outputFileName=null;
    /**
     * Selected values are milliseconds into the video, within a range of 50 to the full duration
     * set in onCreate.
     */
    RangeSeekBar<Integer> timeRangeBar;
    /**
     * Full duration in milliseconds, parsed from getVideoDurationText; it is 0 if the duration
     * could not be read, and it is passed on as "fulllength".
     */
    long fullLength;
    private ImageView playButton;
    private VideoView videoView;
    RelativeLayout videoContainer;
    private CustomTextView startTimeText, endTimeText;
    NativeAdLoader nativeAdLoader;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    private ProgressDialog progressDialog;
    private ActionBar actionBar;
    private Typeface typeface;
    private CountDownTimer playbackTimer;
    /**
     * Reset to 1000 on each play tap and raised by 1000 on each tick that does not end playback.
     */
    int elapsedMillis = 1000;
    /**
     * Milliseconds of playback counted from the range start; onTick compares min + timerOffset
     * with max, and every seek to the range start resets it to 0.
     */
    int timerOffset = 0;
    InterstitialAd interstitialAd;

    /**
     * Requests one unified native ad. On success, it inflates the small unified layout, fills it
     * through populateNativeAdView and swaps it into adContainer. On failure, it falls back to
     * loadCustomNativeAd("2").
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Show the ad.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified,null);
                populateNativeAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideoEditorActivity.this, R.color.nativeborder));

                // Clearing first makes a new ad replace whatever the container holds instead of
                // stacking under it.
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadCustomNativeAd("2");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        AdLoader adLoader = builder.build();

        // The request is asynchronous; the listeners set above run later, after onCreate has
        // continued.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Request code 1 is the SaveMP3 launch. Result codes 1 and 2 build the same intent and differ
     * only in "source" ("edit" or "reverse"). Any other code, including RESULT_OK (-1) and
     * RESULT_CANCELED (0), starts nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                try {

                    if(resultCode==1) {
                        // A null data intent makes this call throw; the catch below logs it and
                        // the result is dropped.
                        outputFilePath= data.getStringExtra("filename");
                        outputFileName=data.getStringExtra("videoname");
                        // A missing "filename" extra means no output was chosen, so no conversion
                        // starts.
                        if(outputFilePath!=null) {
                            Intent intent=new Intent(VideoEditorActivity.this,VideoEditorConversion.class);
                            // The source path and "from" value are forwarded from the intent that
                            // started this activity, not from the result.
                            intent.putExtra("path",getIntent().getStringExtra("path"));
                            intent.putExtra("filepath",outputFilePath);
                            intent.putExtra("fulllength",fullLength);
                            intent.putExtra("from",getIntent().getStringExtra("from"));
                            intent.putExtra("videoName",outputFileName);
                            // The range is sent twice: as HH:MM:SS text and as raw milliseconds.
                            // For example, a min of 75000 goes as "00:01:15" and as 75000.
                            intent.putExtra("getSelectedMinValue",formatDurationHms(timeRangeBar.getSelectedMinValue()));
                            intent.putExtra("getSelectedMaxValue",formatDurationHms(timeRangeBar.getSelectedMaxValue()));
                            intent.putExtra("getSelectedMinValueInt",timeRangeBar.getSelectedMinValue());
                            intent.putExtra("getSelectedMaxValueInt",timeRangeBar.getSelectedMaxValue());
                            intent.putExtra("source","edit");
                            startActivity(intent);
                        }
                    }
                    else if(resultCode==2) {
                        outputFilePath= data.getStringExtra("filename");
                        outputFileName=data.getStringExtra("videoname");
                        if(outputFilePath!=null) {
                            Intent intent=new Intent(VideoEditorActivity.this,VideoEditorConversion.class);
                            intent.putExtra("path",getIntent().getStringExtra("path"));
                            intent.putExtra("filepath",outputFilePath);
                            intent.putExtra("fulllength",fullLength);
                            intent.putExtra("from",getIntent().getStringExtra("from"));
                            intent.putExtra("videoName",outputFileName);
                            intent.putExtra("getSelectedMinValue",formatDurationHms(timeRangeBar.getSelectedMinValue()));
                            intent.putExtra("getSelectedMaxValue",formatDurationHms(timeRangeBar.getSelectedMaxValue()));
                            intent.putExtra("getSelectedMinValueInt",timeRangeBar.getSelectedMinValue());
                            intent.putExtra("getSelectedMaxValueInt",timeRangeBar.getSelectedMaxValue());
                            intent.putExtra("source","reverse");
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
    /**
     * Setup order matters here. The range bar must exist before the prepared listener and
     * playbackTimer read it, and playbackTimer is assigned last, so listeners that fire before
     * that point meet a null timer, which their try blocks absorb.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        String title=null;
        // "from" selects the title: "2" gives "Edit Video" and "3" gives "Reverse Video".
        if(getIntent().getStringExtra("from").equalsIgnoreCase("2")) {
            title="Edit Video";
        }
        else if(getIntent().getStringExtra("from").equalsIgnoreCase("3")) {
            title="Reverse Video";
        }
        SpannableString s = new SpannableString(title);
        // FontType spans the whole title, so the action bar shows it in the Muli typeface loaded
        // above.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        // getVideoDurationText returns "0" on any read failure, so parseLong gets a number rather
        // than throwing.
        fullLength=Long.parseLong(getVideoDurationText(getIntent().getStringExtra("path")));
        try {
            if (savedInstanceState != null) {
                // Both values are restored together, matching onSaveInstanceState, which writes
                // both or neither.
                if(savedInstanceState.getString("filepath")!=null && savedInstanceState.getString("videoname")!=null) {
                    outputFilePath = savedInstanceState.getString("filepath");
                    outputFileName = savedInstanceState.getString("videoname");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        playButton = (ImageView) findViewById(R.id.playVideo);
        startTimeText = (CustomTextView) findViewById(R.id.starttime);
        endTimeText = (CustomTextView) findViewById(R.id.endtime);
        adContainer=(LinearLayout)findViewById(R.id.adview);

        loadNativeAd();
        timeRangeBar = new RangeSeekBar<Integer>(this,getResources().getInteger(R.integer.twothumbbar_height));

        // The lower bound is 50 ms rather than 0. The prepared callback compares the selected min
        // against 50 to tell whether the user has moved it.
        timeRangeBar.setRangeValues(50, getVideoDuration(getIntent().getStringExtra("path")));
        videoView = (VideoView) findViewById(R.id.image);
        videoContainer = (RelativeLayout) findViewById(R.id.imagevideo);
        loadInterstitialAd();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Processing...");
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        LinearLayout layout=(LinearLayout)findViewById(R.id.twothumb);

        layout.addView(timeRangeBar);
        // With this on, the listener runs on every drag step, not only when the thumb is released.
        timeRangeBar.setNotifyWhileDragging(true);
        timeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                if (playButton.getVisibility() == View.INVISIBLE) {
                    playButton.setVisibility(View.VISIBLE);
                }
                startTimeText.setText(formatTimestamp(minValue));
                endTimeText.setText(formatTimestamp(maxValue));
                timerOffset=0;
                videoView.seekTo(minValue);
                try {
                    // Cancelling keeps an old countdown from pausing or rewinding the video
                    // against the new range.
                    playbackTimer.cancel();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
        videoView.requestFocus();
        // Playback starts as soon as the video is prepared, and a 50 ms delayed task then pauses
        // it. The task then either reapplies the saved range from savedInstanceState or positions
        // the video at the current range start.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (savedInstanceState != null && savedInstanceState.getString("maxvalue") != null && savedInstanceState.getString("minvalue") != null) {
                                videoView.pause();
                                // Saved range values are stored as strings and parsed back to
                                // milliseconds here.
                                startTimeText.setText(formatTimestamp(Integer.parseInt(savedInstanceState.getString("minvalue"))));
                                endTimeText.setText(formatTimestamp(Integer.parseInt(savedInstanceState.getString("maxvalue"))));
                                timeRangeBar.setSelectedMinValue(Integer.parseInt(savedInstanceState.getString("minvalue")));
                                timeRangeBar.setSelectedMaxValue(Integer.parseInt(savedInstanceState.getString("maxvalue")));
                                timerOffset=0;
                                videoView.seekTo(Integer.parseInt(savedInstanceState.getString("minvalue")));
                                if (playButton.getVisibility() == View.INVISIBLE) {
                                    playButton.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                try {
                                    videoView.pause();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Seeking only when min differs from the initial 50 leaves an
                                    // untouched range where the short start left the video.
                                    if(timeRangeBar.getSelectedMinValue()!=50) {
                                        timerOffset=0;
                                        videoView.seekTo(timeRangeBar.getSelectedMinValue());
                                    }

                                    startTimeText.setText(formatTimestamp(timeRangeBar.getSelectedMinValue()));
                                    endTimeText.setText(formatTimestamp(timeRangeBar.getSelectedMaxValue()));
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }


                    }
                }, 50);


            }
        });

        // Tapping the video toggles play and pause, using the play button's visibility as the
        // state. Visibility changes only at the end of this method, so exactly one of the two
        // branches runs per tap.
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (playButton.getVisibility() == View.VISIBLE) {
                    // The rewind happens only when the position equals the range end exactly; a
                    // position past it plays on from there.
                    if(videoView.getCurrentPosition()==timeRangeBar.getSelectedMaxValue()) {
                        timerOffset=0;
                        videoView.seekTo(timeRangeBar.getSelectedMinValue());
                    }
                    try {
                        videoView.start();

                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        elapsedMillis = 1000;
                        // The timer ticks at once on each start, so the count restarts from where
                        // the video stands rather than adding up across pauses.
                        timerOffset = videoView.getCurrentPosition() - timeRangeBar.getSelectedMinValue();
                        // The timer restarts its full fixed length on each start; only timerOffset
                        // carries the position.
                        playbackTimer.start();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (playButton.getVisibility() == View.INVISIBLE) {
                    try {
                        videoView.pause();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        playbackTimer.cancel();
                    }catch (Exception e) {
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
        // The countdown length is computed once, from the selected range at creation. Later range
        // changes do not alter it, so the stop at the range end comes from onTick's comparison,
        // not from the countdown running out.
        playbackTimer = new CountDownTimer(((timeRangeBar.getSelectedMaxValue() - timeRangeBar.getSelectedMinValue())-timerOffset), 1000) {
            @Override
            public void onFinish() {
                try {
                    playbackTimer.cancel();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Stops playback and rewinds once the elapsed time reaches the end of the selected range


                if ((timeRangeBar.getSelectedMaxValue()) <= (timeRangeBar.getSelectedMinValue()+timerOffset) ) {
                    // Range end reached: show the play button, pause, rewind to the start and stop
                    // the timer, so the next tap plays the range again.
                    try {
                        if (playButton.getVisibility() == View.INVISIBLE) {

                            playButton.setVisibility(View.VISIBLE);

                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        videoView.pause();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                    timerOffset=0;
                    videoView.seekTo(timeRangeBar.getSelectedMinValue());
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        playbackTimer.cancel();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning here skips the increments below, so the offset stays 0 after the
                    // rewind.
                    return;
                }
                // Worked example: the range runs from 10000 to 13000, playing from 10000 with an
                // offset of 0. The ticks check 13000 against 10000, 11000 and 12000 and continue,
                // and the fourth tick sees 13000 <= 13000 and stops, about 3 s after start.
                elapsedMillis += 1000;
                timerOffset += 1000;
            }
        };
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item inflated here is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            if (playbackTimer != null) {
                // Cancelling keeps ticks from reaching the views after the activity is destroyed.
                playbackTimer.cancel();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the editor. Save shows the interstitial if one is loaded, whose close
        // handler then starts SaveMP3; otherwise it starts SaveMP3 directly with the same extras
        // and request code 1.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save:
                if(interstitialAd!=null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else {
                    Intent intent = new Intent(VideoEditorActivity.this, SaveMP3.class);
                    intent.putExtra("namevideo", "Save");
                    intent.putExtra("videoName", "Enter file name");
                    intent.putExtra("from", "VideoEditorActivity");
                    intent.putExtra("frombefore", getIntent().getStringExtra("from"));
                    // The extension is taken from the last '.' in the path, so "/movies/clip.mp4"
                    // gives ".mp4".
                    intent.putExtra("fileext", getIntent().getStringExtra("path").substring(getIntent().getStringExtra("path").lastIndexOf(".")));
                    startActivityForResult(intent, 1);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // An invisible play button means the video is playing. Pausing, stopping the timer and
        // showing the button leaves the screen in the paused state on return.
        if (playButton.getVisibility() == View.INVISIBLE) {
            try {
                videoView.pause();
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                playbackTimer.cancel();
            }catch (Exception e) {
                e.printStackTrace();
            }
            playButton.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The range is saved as strings, which onCreate and the prepared callback parse back
            // with Integer.parseInt.
            outState.putString("maxvalue", String.valueOf(timeRangeBar.getSelectedMaxValue()));
            outState.putString("minvalue", String.valueOf(timeRangeBar.getSelectedMinValue()));
            // The output name is saved only when both values are set, so the restore in onCreate
            // sees both or neither.
            if(outputFilePath!=null && outputFileName!=null) {
                outState.putString("filepath", outputFilePath);
                outState.putString("videoname", outputFileName);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds and starts loading the interstitial; onCreate is the only caller. The close handler
     * launches the same SaveMP3 request as the direct save path, so saving continues after the ad.
     */
    void loadInterstitialAd(){
        interstitialAd= new InterstitialAd(this);

        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(VideoEditorActivity.this, SaveMP3.class);
                intent.putExtra("namevideo", "Save");
                intent.putExtra("videoName", "Enter file name");
                intent.putExtra("from", "VideoEditorActivity");
                intent.putExtra("frombefore", getIntent().getStringExtra("from"));
                intent.putExtra("fileext", getIntent().getStringExtra("path").substring(getIntent().getStringExtra("path").lastIndexOf(".")));
                startActivityForResult(intent, 1);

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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

    }
    /**
     * Reads the duration in milliseconds from the file's metadata; any failure, such as an
     * unreadable file or missing metadata, returns 0.
     */
    private int getVideoDuration(String path){
        int timeInMillisec = 0;
        try{
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(path).getAbsolutePath());
            timeInMillisec = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return  timeInMillisec;
    }
    /**
     * Same read as getVideoDuration but returned as text, giving "0" on failure; each call opens
     * its own retriever.
     */
    private String getVideoDurationText(String path){
        int timeInMillisec = 0;
        try{
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(path).getAbsolutePath());
            timeInMillisec = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "" + timeInMillisec;
    }

    /**
     * Fallback ad path: it builds a NativeAdLoader with the given number and attaches a listener
     * whose onMediaRenamed callback alone draws the ad. The load itself runs in NativeAdLoadTask.
     */
    void loadCustomNativeAd(String number)
    {

        nativeAdLoader=new NativeAdLoader( this, number);


        nativeAdLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String loaderId) {

            }

            @Override
            public void onMediaRemoved(String loaderId) {

            }

            @Override
            public void onMediaRenamed(String loaderId) {

                //sets offer item into View
                try {

                    // The view is built only when the loader holds ad data; otherwise nothing is
                    // added.
                    if(nativeAdLoader!=null && nativeAdLoader.adData!=null) {
                        LayoutInflater inflater = LayoutInflater.from(VideoEditorActivity.this);
                        // Inflating against adContainer without attaching gives the view the
                        // container's layout params; it is added below, after being filled.
                        nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml,adContainer,false);

                        ImageView icon=(ImageView)nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView title=(TextView)nativeAdView.findViewById(R.id.native_ad_title);
                        TextView description=(TextView)nativeAdView.findViewById(R.id.native_ad_body);
                        Button actionButton=(Button)nativeAdView.findViewById(R.id.native_ad_call_to_action);

                        //fills data into layout
                        actionButton.setText(nativeAdLoader.adData.callToAction);
                        title.setText(nativeAdLoader.adData.title);
                        description.setText(nativeAdLoader.adData.body);

                        //loads the icon image
                        nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, icon);
                        //links the call-to-action button
                        nativeAdLoader.registerCallToAction(actionButton);
                        adContainer.setBackgroundColor(ContextCompat.getColor(VideoEditorActivity.this, R.color.nativeborder));
                        // Unlike the unified path, the container is not cleared first, so this
                        // view is added after any existing children.
                        adContainer.addView(nativeAdView);



                    }

                } catch (Exception x) {
                    x.printStackTrace();
                }

            }

            @Override
            public void onMediaShared(String loaderId) {

            }

            @Override
            public void onMediaChanged(String loaderId) {
            }

            @Override
            public void onMediaOpened(String loaderId) {

            }
        });


        // loadAd runs on the thread-pool executor, off the main thread; the result arrives
        // through the onMediaRenamed callback set above.
        new NativeAdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the blocking loadAd call on a pool thread. There is no onPostExecute, so all display
     * work happens in the listener set in loadCustomNativeAd.
     */
    private class NativeAdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {

                if(nativeAdLoader!=null)
                    nativeAdLoader.loadAd();

            }catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }
    /**
     * Truncates to whole seconds and always shows hours; for example, 3725400 ms is 3725 s, which
     * gives "01:02:05".
     */
    String formatDurationHms (int ms) {
        int seconds = ms/1000;
        int hours = seconds / 3600;
        seconds -= hours*3600;
        int minutes = seconds / 60;
        seconds -= minutes*60;


        return  String.format("%02d:%02d:%02d", hours,minutes , seconds);
    }

    /**
     * Shows hours only when there is at least one, so 75500 gives "01:15" while 3725400 gives
     * "01:02:05"; leftover milliseconds are dropped.
     */
    String formatTimestamp(int milliseconds) {
        int hours = milliseconds / 3600000;
        milliseconds -= 3600000 * hours;
        int minutes = milliseconds / 60000;
        int seconds = (milliseconds - 60000 * minutes) / 1000;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Registers each asset view with the ad view, then fills them. A missing body or call to
     * action is made INVISIBLE and keeps its space, while a missing icon is made GONE. setNativeAd
     * comes last, after every asset is in place.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        ImageView icon=(ImageView)adView.findViewById(R.id.native_ad_icon);
        TextView title=(TextView)adView.findViewById(R.id.native_ad_title);
        TextView description=(TextView)adView.findViewById(R.id.native_ad_body);
        Button actionButton=(Button)adView.findViewById(R.id.native_ad_call_to_action);
        // Set the ad asset views.
        adView.setHeadlineView(title);
        adView.setBodyView(description);
        adView.setCallToActionView(actionButton);
        adView.setIconView(icon);


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when missing.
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

        // Registers the native ad with its view.
        adView.setNativeAd(nativeAd);
    }





}
