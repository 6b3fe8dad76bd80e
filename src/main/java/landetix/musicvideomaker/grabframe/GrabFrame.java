/*
 * Plays the video named by the "path" extra, lets the user scrub it with a discrete seek bar, and
 * saves the frame at the current position as a JPEG by running ffmpeg. The seek bar's range is set
 * in onPrepared to the video duration, so seek bar progress, seekTo, formatTime and
 * formatTimeWithMillis all work in milliseconds. While playback runs, progressUpdater moves the
 * bar once a second. A successful ffmpeg run sets isFrameSaved, which sends back and up navigation
 * to MainActivity with CLEAR_TOP, sometimes after an interstitial ad. onCreate also loads a
 * unified native ad into adContainer and falls back to loadNativeAd("2") when that ad fails.
 */
package landetix.musicvideomaker.grabframe;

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
import android.view.Menu;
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
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import landetix.musicvideomaker.CustomTextView;
import landetix.musicvideomaker.FontType;
import landetix.musicvideomaker.MainActivity;
import landetix.musicvideomaker.NativeAdLoader;
import landetix.musicvideomaker.OnMediaActionListener;
import landetix.musicvideomaker.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Shared state lives in these fields: the view references bound in onCreate, isSeeking read by the
 * seek bar listener, and isFrameSaved written by the ffmpeg callback and read by the navigation
 * handlers.
 */
public class GrabFrame extends AppCompatActivity
{

    private ImageView playButton;

    private VideoView videoView;

    private DiscreteSeekBar seekBar;

    private CustomTextView startTimeView;

    RelativeLayout videoContainer;

    private CustomTextView endTimeView;

    ProgressDialog progressDialog;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. onProgressChanged uses it to
     * tell a user drag, which must seek the video, from a programmatic setProgress, which only
     * updates the label.
     */
    boolean isSeeking = false;

    private ActionBar actionBar;

    /**
     * Set only in runFfmpeg's onSuccess and never cleared, so every later back or up press leaves
     * through the MainActivity path.
     */
    boolean isFrameSaved = false;

    NativeAdLoader nativeAdLoader;

    private LinearLayout adContainer,nativeAdView;

    InterstitialAd interstitialAd;

    private Typeface typeface;

    /**
     * Reposts itself every 1000 ms while the video plays and stops once isPlaying() is false. For
     * example, at position 3500 ms it sets progress 3500, and because isSeeking is false the
     * listener only updates the label, to 00:03.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {


            if (seekBar != null) {

                seekBar.setProgress(videoView.getCurrentPosition());
            }

            if (videoView.isPlaying()) {

                // postDelayed on the seek bar runs the next tick on the UI thread, where the
                // VideoView may be read.
                seekBar.postDelayed(this, 1000);

            }

        }
    };

    /**
     * Requests one unified native ad. On load it fills a freshly inflated ad layout and puts it
     * into adContainer. On failure it falls back to the NativeAdLoader path with id "2".
     * adContainer is assigned in onCreate before this is called.
     */
    private void loadAds() {


        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");


        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad)
            {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);


                populateNativeAdView(ad, adView);

                adContainer.setBackgroundColor(ContextCompat.getColor(GrabFrame.this,R.color.nativeborder));
                // Clears the container before adding the new ad view, so repeated loads replace
                // the old ad rather than stacking.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

        });


        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Only the failure path starts the fallback loader, so at most one of the two ad
                // sources fills adContainer per failure.
                loadNativeAd("2");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });

        builder.build().loadAd(new  AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed()
    {
        // Once a frame is saved, back does not return to the previous screen. It goes to
        // MainActivity with CLEAR_TOP. When the "show" extra is false and interstitialAd.isLoaded() is
        // true, interstitialAd.show() runs instead, and the listener's onAdClosed() in loadInterstitialAd
        // starts MainActivity.
        if (isFrameSaved)
        {
            Intent intent;

            if (!getIntent().getBooleanExtra("show",false))
            {

                if (interstitialAd != null && interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }

                else
                {
                    intent = new Intent(GrabFrame.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            else
            {
                intent = new Intent(GrabFrame.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        else
        {
            // Before any frame is saved, back behaves normally and finishes this screen.
            super.onBackPressed();
        }
    }

    /**
     * Setup order matters here: the views are bound before the listeners that use them, the video
     * URI is set before onPrepared can fire, and adContainer is bound before loadAds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_frame);
        
        // The font asset's file name comes from a string resource. The typeface is used here only
        // to style the action bar title.
        typeface = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.Muli_Regular));

        SpannableString s = new SpannableString("Grab Frame");
        // The span covers the whole title, from 0 to its length, so the entire "Grab Frame" text
        // uses the custom typeface.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getSupportActionBar();

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(s);

        playButton = (ImageView) findViewById(R.id.play);

        videoView = (VideoView) findViewById(R.id.image);

        videoContainer = (RelativeLayout) findViewById(R.id.imagevideo);

        seekBar = (DiscreteSeekBar) findViewById(R.id.discreteseekbar);

        // The dialog cannot be cancelled, so the user cannot dismiss it while ffmpeg is
        // extracting. runFfmpeg's onStart shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        startTimeView = (CustomTextView) findViewById(R.id.starttime);

        endTimeView = (CustomTextView) findViewById(R.id.endtime);

        // The "path" extra is both the playback source and the ffmpeg input when a frame is saved.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));

        videoView.requestFocus();

        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Outside a drag, progress changes come from progressUpdater, onPrepared or
                // onCompletion. Seeking the video here would fight the playback position, so only
                // the start label changes.
                if (!isSeeking)
                    startTimeView.setText(formatTime(value));

                // During a drag, each change pauses playback, shows the play button so the tap
                // toggle stays in step, and seeks to the dragged millisecond.
                if (isSeeking)
                {
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                    }

                    if (playButton.getVisibility() == View.INVISIBLE)
                    {
                        playButton.setVisibility(View.VISIBLE);
                    }

                    videoView.seekTo(seekBar.getProgress());

                    startTimeView.setText(formatTime(seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // The flag is raised first so that progress changes fired during this drag take
                // the seeking branch of onProgressChanged.
                isSeeking = true;

                if (videoView.isPlaying())
                {
                    videoView.pause();
                }

                if (playButton.getVisibility() == View.INVISIBLE)
                {
                    playButton.setVisibility(View.VISIBLE);
                }

                videoView.seekTo(seekBar.getProgress());

                startTimeView.setText(formatTime(seekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Lowering the flag hands the bar back to progressUpdater. The final seekTo lands
                // the video on the released position.
                isSeeking = false;
                videoView.seekTo(seekBar.getProgress());
                startTimeView.setText(formatTime(seekBar.getProgress()));

            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // The duration is known only once the player is prepared, so the bar range is set
                // here. For example, a 95000 ms video gives max 95000 and an end label of 01:35.
                seekBar.setMin(0);

                seekBar.setMax(videoView.getDuration());

                // The start position is 50 ms. formatTime(50) truncates to 0 seconds, so the label
                // reads 00:00.
                startTimeView.setText(formatTime(50));

                endTimeView.setText(formatTime(videoView.getDuration()));

                videoView.seekTo(50);

                seekBar.setProgress(50);
            }
        });

        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // playButton visibility is the play state: VISIBLE means paused. Both checks read
                // it before the toggle below, so only one branch runs per tap. Keep the toggle
                // after them.
                if (playButton.getVisibility() == View.VISIBLE) {
                    try
                    {
                        videoView.start();

                        // Playback starts immediately, but the first bar update comes 1000 ms
                        // later. Later updates come from progressUpdater rescheduling itself.
                        seekBar.postDelayed(progressUpdater,1000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (playButton.getVisibility() == View.INVISIBLE) {
                    try
                    {
                        videoView.pause();

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        videoView.seekTo(videoView.getCurrentPosition());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }



                }

                if (playButton.getVisibility() == View.INVISIBLE)
                {
                    playButton.setVisibility(View.VISIBLE);
                }

                else if (playButton.getVisibility() == View.VISIBLE)
                {
                    playButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // At the end of the video the player rewinds to the same 50 ms start that onPrepared uses
        // and shows the play button, so the next tap plays from the start.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                try {
                    videoView.seekTo(50);
                    seekBar.setProgress(50);
                    videoView.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (playButton.getVisibility() == View.INVISIBLE)
                    {
                        playButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must be bound before loadAds and loadNativeAd, because their callbacks add views to it.
        adContainer = (LinearLayout) findViewById(R.id.adview);


        loadAds();

        loadInterstitialAd();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the R.id.save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.save:
            {
                // The frame time is read from getCurrentPosition when save is tapped, so saving is
                // refused while the video is moving. A pause fixes the position.
                if (videoView != null && videoView.isPlaying())
                {
                    Toast.makeText(this, "Please pause the video before saving the frame", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Builds the output folder on external storage and ensures a trailing slash
                    // before the subfolder is appended.
                    String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                    if (!targetPath.endsWith("/"))
                    {
                        targetPath += "/";
                    }

                    try {
                        // This folder must match the path rebuilt below. Change both together.
                        targetPath += "Photo Video Maker/GrabFrame/";
                        // mkdirs returns false when the folder already exists and does not throw,
                        // so a repeated save goes on to ffmpeg.
                        new File(targetPath).mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Appending the current epoch milliseconds keeps names apart across saves of
                    // the same video. If the "videoname" extra is missing, Java string
                    // concatenation puts "null" into the name.
                    String frameName = getIntent().getStringExtra("videoname") + "_" + System.currentTimeMillis() + ".jpg";


                    File destinationFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Video Maker/GrabFrame/" + frameName);

                    // Putting -ss before -i seeks in the input before decoding. "-frames:v 1"
                    // writes a single frame, and the .jpg extension picks the image format. For
                    // example, position 83450 ms becomes "01:23.450000".
                    String[] command = {"-ss", formatTimeWithMillis(videoView.getCurrentPosition()), "-i", getIntent().getStringExtra("path"), "-frames:v", "1", destinationFile.getAbsolutePath()};

                    runFfmpeg(command, destinationFile.getAbsolutePath());


                }
            }
            // After a save request, control falls to the shared return at the end, which also
            // calls the superclass handler.
            break;
            // The up arrow mirrors onBackPressed: after a save it goes to MainActivity, optionally
            // through the interstitial, and before a save it only finishes this screen.
            case android.R.id.home:
            {
                if (isFrameSaved)
                {
                    Intent intent;

                    if (!getIntent().getBooleanExtra("show",false))
                    {

                        if (interstitialAd != null && interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }

                        else
                        {
                            intent = new Intent(GrabFrame.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                    else
                    {
                        intent = new Intent(GrabFrame.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

                else
                {
                    finish();
                }
            }


            break;
        }

        // Both handled items and any other item reach the superclass handler, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Pausing with the play button visible keeps the tap toggle consistent, because a visible
     * button means paused. After the activity returns, one tap resumes playback.
     */
    @Override
    protected void onPause()
    {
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

    /**
     * Runs nativeAdLoader.loadAd off the UI thread. Any exception is printed, and the view
     * building then never happens.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try
            {
                if (nativeAdLoader != null)
                    nativeAdLoader.loadAd();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Nothing is resumed here. The video stays paused from onPause until the user taps the
     * container.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Creates and starts loading one interstitial in onCreate. The back and up handlers show it
     * only if isLoaded() is already true, and onAdClosed then finishes the navigation to
     * MainActivity.
     */
    void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener()
        {

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();

                // CLEAR_TOP removes any activities above an existing MainActivity, so the user
                // returns to it rather than stacking a new copy over this screen.
                Intent intent = new Intent(GrabFrame.this,MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }

            @Override
            public void c()
            {
                super.c();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }

            @Override
            public void e()
            {
                super.e();
            }


            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
            }


        });

    }

    /**
     * Creates a NativeAdLoader for the given id, attaches a listener, and starts loading on the
     * thread pool. Of the listener methods, only onMediaRenamed acts: when adData is non-null, it
     * builds a small ad view from adData's title, body, call to action and icon URL.
     */
    void loadNativeAd(String adid)
    {
        nativeAdLoader = new NativeAdLoader(GrabFrame.this, adid);

        nativeAdLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaRenamed(String s) {
                try {
                    if (nativeAdLoader != null && nativeAdLoader.adData != null) {

                        LayoutInflater inflater = LayoutInflater.from(GrabFrame.this);
                        // Inflating with attachToRoot false gives the layout parameters of
                        // adContainer without attaching, so the single addView below attaches the
                        // view.
                        nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                        ImageView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                        nativeAdCallToAction.setText(nativeAdLoader.adData.callToAction);
                        nativeAdTitle.setText(nativeAdLoader.adData.title);
                        nativeAdBody.setText(nativeAdLoader.adData.body);
                        nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, nativeAdIcon);

                        // Registers the call-to-action button with the loader, which handles
                        // clicks on it.
                        nativeAdLoader.registerCallToAction(nativeAdCallToAction);

                        adContainer.setBackgroundColor(ContextCompat.getColor(GrabFrame.this, R.color.nativeborder));
                        // Adds to adContainer without clearing it first.
                        adContainer.addView(nativeAdView);
                    }
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaAdded(String s) {

            }

            @Override
            public void onMediaRemoved(String s) {

            }

            @Override
            public void onMediaShared(String s) {

            }

            @Override
            public void onMediaChanged(String s) {

            }

            @Override
            public void onMediaOpened(String s) {

            }
        });

        // Using THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead
        // of waiting in the default serial queue.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the media scanner to index the saved frame. A null MIME type lets the scanner infer the
     * type from the .jpg extension, and the completion callback does nothing.
     */
    void scanMediaFile(String path)
    {

        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {

                     }


                });

    }

    /**
     * Splits milliseconds by integer division and drops the remainder below a second. For example,
     * 3725000 gives 1 h, 2 min, 5 s and "01:02:05", while 95000 has no hours and gives "01:35".
     */
    String formatTime(int time)
    {
        int hours = time / (60 * 60 * 1000);

        int minutes = (time - hours * 60 * 60 * 1000) / (60 * 1000);

        int seconds = (time - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;

        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);

        else
            return String.format("%02d:%02d", minutes, seconds);


    }

    // Builds the ffmpeg "-ss" timestamp, with the sub-second part in microseconds.
    String formatTimeWithMillis(int time) {

        int hours = time / (60 * 60 * 1000);

        int minutes = (time - hours * 60 * 60 * 1000) / (60 * 1000);

        int seconds = (time - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;

        // time % 1000 lies between 0 and 999 for a non-negative time, so toMicros gives at most
        // 999000. That is six digits, so the first branch below applies.
        String microsText = String.valueOf(TimeUnit.MILLISECONDS.toMicros(time % 1000));

        int micros = 0;
        try
        {
            if (microsText.length() <= 6)
            {
                micros = Integer.valueOf(microsText);
            }

            else
            {
                micros = Integer.valueOf(microsText.substring(0, 6));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            micros = Integer.valueOf(microsText);
        }

        // %06d zero-pads the microseconds. For example, 5 ms becomes 5000 and prints as ".005000",
        // which keeps the fraction's place value correct.
        if (hours > 0)
            return String.format("%02d:%02d:%02d.%06d", hours, minutes, seconds, micros);

        else
            return String.format("%02d:%02d.%06d", minutes, seconds, micros);
    }

    // Runs the ffmpeg command; on success the output file is added to the media store.
    void runFfmpeg(String[] command, final String outputPath) {
        // execute throws FFmpegCommandAlreadyRunningException if a command is still running. That
        // exception is caught and only printed, so a second save tapped during an extraction
        // starts nothing.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        scanMediaFile(outputPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only onSuccess() marks the frame saved and adds the file to the media store. onFailure()
                    // only reports an error.
                    isFrameSaved = true;

                    // The toast shows the full output path built in onOptionsItemSelected.
                    Toast.makeText(GrabFrame.this, "File saved in " + outputPath, Toast.LENGTH_SHORT).show();


                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // On failure isFrameSaved stays false, so navigation keeps its normal
                    // behaviour.
                    Toast.makeText(GrabFrame.this, "Error occured", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onStart() {
                    super.onStart();

                    try {
                        // onStart() shows the dialog. onSuccess(), onFailure() and onFinish() each dismiss it, wrapped in try
                        // because the activity may already be gone.
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView and then fills it from the ad.
     * Missing body or call-to-action text makes that view INVISIBLE, which keeps its space, while
     * a missing icon is set to GONE, which frees its space. setNativeAd comes last, after every
     * asset view is set.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);

        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);

        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(nativeAdTitle);

        adView.setBodyView(nativeAdBody);

        adView.setCallToActionView(nativeAdCallToAction);

        adView.setIconView(nativeAdIcon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null)
        {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }

        else
        {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null)
        {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null)
        {
            adView.getIconView().setVisibility(View.GONE);
        }

        else
        {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }
}
