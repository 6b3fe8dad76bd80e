/*
 * Shows the chosen photos as a timed slideshow, can play a picked track alongside it, and on save
 * turns every photo into a frame for the video step. A tap on the pager switches between playing
 * and paused. Playing runs two CountDownTimers, one moving the seek bar each second and one moving
 * the pager each slide, plus a PathMediaPlayer for the music. The speed, music and save screens
 * are all started with request code 1, and onActivityResult tells them apart by result codes 1 to
 * 4. Saving runs FFmpeg on one photo at a time, each success callback starting the next, until the
 * last frame opens MusicVideoConversion. Ads fill a top container, falling back from a unified
 * native ad to a custom one, and fill a second view through OfferLoader.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Previews the selected photos as a timed slideshow with optional music. It then turns each photo
 * into a padded 720x720 frame before handing the list to MusicVideoConversion. Slide times, seek
 * bar values and totalMillis are all in milliseconds.
 */
public class PreviewPhotoActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private RelativeLayout pagerLayout;
    private ImageView playPauseButton;
    private CustomTextView totalTimeText, musicNameText;
    private SeekBar seekBar;
    private LinearLayout adContainer, nativeAdLayout;
    /**
     * Each flag is set just before its picker screen is launched and cleared in onResume and
     * onActivityResult. onPause reads them to pause the music instead of releasing it while a
     * picker is open.
     */
    private boolean isSpeedPicking = false;
    private boolean isMusicPicking = false;

    /**
     * Stays on screen for the whole conversion run. Its message is rewritten for each photo in the
     * FFmpeg onStart callback.
     */
    ProgressDialog convertWaitDialog;
    private ProgressDialog convertProgressDialog;

    SharedPreferences preferences;
    /**
     * speedPerPic is milliseconds per photo, from speedToMillis. totalMillis is the photo count
     * times speedPerPic, and it is also the seek bar max set in onCreate.
     */
    int speedPerPic, totalMillis;

    /**
     * slideTimer moves the pager and progressTimer moves the seek bar. handler holds
     * slideRunnable, which starts slideTimer one slide after play is tapped, so the pending post
     * must be removed together with the timers whenever playback stops.
     */
    private CountDownTimer slideTimer, progressTimer;
    private Handler handler;
    private Runnable slideRunnable;

    /**
     * Created only by the play tap. Each stop path here also releases the player and sets it to
     * null, so the next play builds a new one.
     */
    PathMediaPlayer mediaPlayer;
    /**
     * songUri stays null until a track is picked or restored, and the play tap skips music while
     * it is null or empty. duration is only carried along as a string to MusicVideoConversion.
     */
    String songUri = null, duration = null, songTitle = null, videoName = null;
    /**
     * Comes from JSON, either the saved state or the launching intent. Each item's data is the
     * photo path used both for its pager page and as FFmpeg input.
     */
    private ArrayList<BucketInfo> mediaItems;
    private Gson gson;
    /**
     * Index of the photo being converted. The FFmpeg success callback advances it and passes it to
     * convertSlide.
     */
    int currentConvertIndex = 0;

    NativeAdLoader nativeAdLoader;

    InterstitialAd interstitialAd;

    private ActionBar actionBar;

    private Typeface typeface;

    /**
     * Asks for a unified native ad. When one loads, it inflates the small layout, binds it and
     * puts it in adContainer. When the load fails, it falls back to the custom native ad with slot
     * "2".
     */
    private void loadTopNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.nativesmallxmlbtad_unified, null);
                        // Binds the asset views and the ad to adView before it is attached, so the
                        // container never shows an empty layout.
                        populateNativeAd(unifiedNativeAd, adView);
                        adContainer.setBackgroundColor(ContextCompat.getColor(PreviewPhotoActivity.this, R.color.nativeborder));
                        // Clears the container first, so a loaded ad replaces whatever is there
                        // instead of stacking under it.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The fallback path in loadNativeAd adds its layout without clearing the
                        // container first.
                        loadNativeAd("2");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every child screen is started with request code 1, so resultCode picks the case: 1 means
        // a new speed, 2 a picked track, 3 a video name and 4 the end of a conversion. Example for
        // speed: preference 2 gives 4000 ms, and 5 photos give "Total Time: 20s" and a totalMillis
        // of 20000. The seek bar max is not touched here, because the next play tap sets it again.
        if (requestCode == 1 && resultCode == 1) {
            isSpeedPicking = false;
            speedPerPic = speedToMillis(preferences.getInt("speed", 1));
            totalTimeText.setText("Total Time: " + ((mediaItems.size() * speedPerPic) / 1000) + "s");

            totalMillis = mediaItems.size() * speedPerPic;
        } else if (requestCode == 1 && resultCode == 2) {
            if (intent.hasExtra("bundle")) {
                try {
                    isMusicPicking = false;
                    Bundle musicBundle = intent.getBundleExtra("bundle");

                    // When playback is not running, this cancels anything pending, rewinds the
                    // pager to the first photo and zeroes the seek bar, so the new track starts
                    // together with the slideshow.
                    if (playPauseButton != null && playPauseButton.getVisibility() == View.VISIBLE) {
                        if (slideTimer != null) {
                            slideTimer.cancel();
                        }
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        if (handler != null) {
                            handler.removeCallbacks(slideRunnable);
                        }
                        viewPager.setCurrentItem(0, false);
                        playPauseButton.setVisibility(View.VISIBLE);
                        seekBar.setProgress(0);
                    }
                    // The old player is left as it is. On the next play tap its path no longer
                    // matches songUri, so it is released and a new player is built.
                    songUri = musicBundle.getString("songuri");
                    songTitle = musicBundle.getString("title");
                    musicNameText.setText(songTitle);
                    duration = musicBundle.getString("duration");

                    if (musicNameText.getVisibility() == View.GONE) {
                        musicNameText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1 && resultCode == 3) {
            // A missing or empty "videoname" extra leaves everything as it was. Only a non-empty
            // name starts conversion.
            if (intent != null) {
                if (intent.hasExtra("videoname")) {
                    if (intent.getStringExtra("videoname").length() > 0) {
                        videoName = intent.getStringExtra("videoname");

                        try {
                            // show() can throw when the window is already gone. The exception is
                            // caught so that conversion still starts.
                            convertWaitDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Start converting the photos one by one
                        if (mediaItems != null && mediaItems.size() > 0) {
                            // Conversion starts at index 0, and later steps advance from
                            // currentConvertIndex, so that field is reset here too: a failed
                            // photo leaves it where the run stopped.
                            currentConvertIndex = 0;
                            convertSlide(0);
                        }
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == 4) {
            // Resets only the conversion index, so that a later save starts counting again from
            // the first photo.
            currentConvertIndex = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be bound before state is restored, because the restore writes the track
        // title into musicNameText.
        setContentView(R.layout.activity_priew_photo);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The font path is read from a string resource. The typeface is used only for the action
        // bar title span below.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));

        SpannableString s = new SpannableString("Preview");
        // The span covers the whole title, from 0 to its length, so the full word "Preview" uses
        // the loaded font.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        viewPager = findViewById(R.id.viewpager);
        pagerLayout = findViewById(R.id.pagerlayout);
        playPauseButton = findViewById(R.id.playpause);
        totalTimeText = findViewById(R.id.totaltime);
        seekBar = findViewById(R.id.seekbarpreview);
        musicNameText = findViewById(R.id.musicname);
        // Disabled so the user cannot drag it. Only progressTimer changes its progress.
        seekBar.setEnabled(false);

        adContainer = findViewById(R.id.adview);

        loadTopNativeAd();

        convertWaitDialog = new ProgressDialog(this);
        convertWaitDialog.setCancelable(false);
        convertWaitDialog.setMessage("Please wait...");

        convertProgressDialog = new ProgressDialog(this);
        convertProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        convertProgressDialog.setTitle("Converting...");
        convertProgressDialog.setCancelable(false);
        convertProgressDialog.setMax(100);

        gson = new Gson();

        // The saved list is stored under "nextalbumarray", the key written by onSaveInstanceState,
        // and it takes priority over the intent extra.
        if (savedInstanceState != null) {
            java.lang.reflect.Type listtype1 = new TypeToken<ArrayList<BucketInfo>>() {}.getType();

            mediaItems = gson.fromJson(savedInstanceState.getString("nextalbumarray", null), listtype1);

            try {
                songUri = savedInstanceState.getString("songUri");
                videoName = savedInstanceState.getString("videoName");
                songTitle = savedInstanceState.getString("title");
                duration = savedInstanceState.getString("duration");

                try {
                    if (songTitle != null) {
                        musicNameText.setText(songTitle);

                        if (musicNameText.getVisibility() == View.GONE) {
                            musicNameText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The list must come from one of these two sources. With neither, mediaItems stays null
        // and the size() calls below throw.
        if (mediaItems == null) {
            java.lang.reflect.Type listtype1 = new TypeToken<ArrayList<BucketInfo>>() {}.getType();

            // The intent uses a different key, "nextalbumarraypreview", from the saved state.
            mediaItems = gson.fromJson(getIntent().getStringExtra("nextalbumarraypreview"), listtype1);
        }

        // The adapter reads mediaItems for both its count and its pages, so the list has to be set
        // before this call.
        setupViewPager(viewPager);

        // A missing preference defaults to speed 1, which is 2000 ms per photo.
        speedPerPic = speedToMillis(preferences.getInt("speed", 1));
        totalTimeText.setText("Total Time: " + ((mediaItems.size() * speedPerPic) / 1000) + "s");

        // Example: 5 photos at 4000 ms give a totalMillis of 20000, which becomes the seek bar max.
        totalMillis = mediaItems.size() * speedPerPic;
        seekBar.setMax(totalMillis);
        seekBar.setProgress(0);

        try {
            // Clear temp pics
            new ClearTempPicsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invisible button means the slideshow is playing, so this tap pauses it. The
                // pager page and the seek bar progress are kept, so a later tap resumes from the
                // same place.
                if (playPauseButton.getVisibility() == View.INVISIBLE) {

                    if (slideTimer != null) {
                        slideTimer.cancel();
                    }
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    if (handler != null) {
                        handler.removeCallbacks(slideRunnable);
                    }
                    if (playPauseButton != null) {
                        playPauseButton.setVisibility(View.VISIBLE);
                    }

                    // pause music
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    if (playPauseButton != null) {
                        playPauseButton.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // totalMs covers only the photos still ahead. Example: 5 photos at 2000 ms while
                // on page 2 give (5 - 2) * 2000 = 6000 ms.
                final int count = mediaItems.size();
                final int totalMs = (count - viewPager.getCurrentItem()) * speedPerPic;

                // Starting from the first page, the max becomes the whole run. Resuming part way,
                // it grows by one slide instead. Example: a max of 10000 with speed 2000 becomes
                // 12000.
                if (viewPager.getCurrentItem() == 0) {
                    seekBar.setMax(totalMs);
                } else {
                    seekBar.setMax(seekBar.getMax() + speedPerPic);
                }

                // play music
                if (songUri != null && songUri.length() > 0) {

                    try {
                        // Resume the existing player only when it is paused on the same track,
                        // with paths compared ignoring case. Otherwise stop and release it, and
                        // start a fresh player from songUri.
                        if (mediaPlayer != null && mediaPlayer.getPath() != null
                                && !mediaPlayer.isPlaying() && mediaPlayer.getPath().equalsIgnoreCase(songUri)) {
                            mediaPlayer.start();
                        } else {
                            if (mediaPlayer != null) {
                                try {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                    }
                                    mediaPlayer.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Built fresh whenever the old player is missing, still playing, or on
                            // another path. The outer catch covers setDataSource and prepare
                            // failures, and the slideshow then runs without music.
                            mediaPlayer = new PathMediaPlayer();
                            try {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(songUri);
                            // prepare() is synchronous, so the UI thread waits here until the
                            // track is ready to play.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each tick adds 1000 to the progress, so the seek bar moves once a second in the
                // same millisecond units as its max. Example: over 6000 ms the progress moves
                // toward 6000 in steps of 1000.
                progressTimer = new CountDownTimer(totalMs, 1000) {

                    public void onTick(long millisUntilFinished) {
                        try {
                            seekBar.setProgress(seekBar.getProgress() + 1000);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    public void onFinish() {
                        try {
                            progressTimer.cancel();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                };
                progressTimer.start();

                // A fresh Handler is made on each play, and slideTimer starts only after one slide
                // interval. The current photo therefore stays up for a full slide before the first
                // page change.
                handler = new Handler();
                slideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The interval is speedPerPic, so each tick shows one more photo. The
                        // guard skips a tick when the current item equals the photo count.
                        slideTimer = new CountDownTimer(totalMs, speedPerPic) {

                            public void onTick(long millisUntilFinished) {
                                if (mediaItems.size() != viewPager.getCurrentItem()) {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                                }
                            }

                            // At the end of the run, the slideshow goes back to the first photo
                            // with the seek bar at zero. The player is released, so the next tap
                            // starts the track from the start on a new player.
                            public void onFinish() {
                                try {
                                    playPauseButton.setVisibility(View.VISIBLE);
                                    seekBar.setProgress(0);
                                    viewPager.setCurrentItem(0, false);

                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    slideTimer.cancel();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        };
                        slideTimer.start();
                    }
                };
                handler.postDelayed(slideRunnable, speedPerPic);
            }
        });

        // The three tabs use the same item layout with imgeditor and txteditor ids, so each child
        // is looked up inside its own tab view.
        View musicTab = findViewById(R.id.music);
        ImageView musicImage = (ImageView) musicTab.findViewById(R.id.imgeditor);
        CustomTextView musicText = (CustomTextView) musicTab.findViewById(R.id.txteditor);
        musicText.setText("Add Audio");
        musicImage.setImageResource(R.drawable.ic_audiotrack);

        View timerTab = findViewById(R.id.timer);
        ImageView timerImage = (ImageView) timerTab.findViewById(R.id.imgeditor);
        CustomTextView timerText = (CustomTextView) timerTab.findViewById(R.id.txteditor);
        timerText.setText("Speed");
        timerImage.setImageResource(R.drawable.ic_access_time);

        View saveTab = findViewById(R.id.save);
        ImageView saveImage = (ImageView) saveTab.findViewById(R.id.imgeditor);
        CustomTextView saveText = (CustomTextView) saveTab.findViewById(R.id.txteditor);
        saveText.setText("Save As Video");
        saveImage.setImageResource(R.drawable.ic_save);


        timerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching, so that onPause pauses the music instead of releasing it
                // while the speed screen is open.
                isSpeedPicking = true;
                Intent intent = new Intent(PreviewPhotoActivity.this, OptionsSpeed.class);
                startActivityForResult(intent, 1);
            }
        });

        musicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching, so that onPause pauses the music instead of releasing it
                // while the track list is open.
                isMusicPicking = true;
                Intent intent = new Intent(PreviewPhotoActivity.this, AllMusic.class);
                startActivityForResult(intent, 1);
            }
        });
        saveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an interstitial is loaded it is shown, and its listener's onAdClosed() override
                // opens SaveVideo. Otherwise SaveVideo opens directly. Both paths use request code
                // 1.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(PreviewPhotoActivity.this, SaveVideo.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Loaded when the activity is created, so the save tap can show it at once if it has
        // arrived by then.
        loadInterstitialAd();

        try {
            // Fills the ad1 view from ad zone "2". Any exception while setting it up is caught, so
            // the rest of the screen is unaffected.
            loadAdIntoView("2", findViewById(R.id.ad1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (slideTimer != null) {
                slideTimer.cancel();
            }
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            if (handler != null) {
                handler.removeCallbacks(slideRunnable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Only IllegalStateException from stop() or release() is caught here.
            // super.onDestroy() comes last, after all cleanup.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen, just like back.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While playing, this stops timers and the pending start and shows the play button. The
        // music is then paused when a picker is opening, so it can resume on the same track, and
        // released in all other cases.
        if (playPauseButton.getVisibility() == View.INVISIBLE) {

            if (slideTimer != null) {
                slideTimer.cancel();
            }
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            if (handler != null) {
                handler.removeCallbacks(slideRunnable);
            }
            playPauseButton.setVisibility(View.VISIBLE);

            if (isMusicPicking) {
                // pause music
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } else if (isSpeedPicking) {
                try {
                    // pause music
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When not playing, any paused player is stopped and released here too, so leaving the
            // screen never keeps a track loaded.
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before this, so both flags are false again by the next onPause.
        isSpeedPicking = false;
        isMusicPicking = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is written only when non-null and non-empty, so onCreate reads null for any
        // missing one. The keys match the reads there, with songTitle stored as "title". Speed is
        // not saved because it is read back from preferences.
        if (outState != null) {
            try {
                if (mediaItems != null) {
                    outState.putString("nextalbumarray", gson.toJson(mediaItems));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (videoName != null && videoName.length() > 0) {
                    outState.putString("videoName", videoName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (songUri != null && songUri.length() > 0) {
                    outState.putString("songUri", songUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (songTitle != null && songTitle.length() > 0) {
                    outState.putString("title", songTitle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (duration != null && duration.length() > 0) {
                    outState.putString("duration", duration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A new interstitial is made on each call. Closing it opens SaveVideo with request code 1, so
     * the name it returns still arrives through onActivityResult with result code 3.
     */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(PreviewPhotoActivity.this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Intent intent = new Intent(PreviewPhotoActivity.this, SaveVideo.class);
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

                // Code to be executed when an ad request fails.
            }
        });
    }

    /**
     * Builds the custom native ad from nativeAdLoader.adData, with loading run off the UI thread.
     * Only onMediaRenamed fills the view; the other callbacks do nothing.
     */
    void loadNativeAd(String slot) {
        // The field is replaced on each call. The listener and NativeAdLoadTask read the field
        // rather than a local copy, so a later call points both of them at the new loader.
        nativeAdLoader = new NativeAdLoader(this, slot);
        OnMediaActionListener listener = new OnMediaActionListener() {
            @Override
            public void onMediaRenamed(String path) {
                try {
                    if (nativeAdLoader != null && nativeAdLoader.adData != null) {
                        LayoutInflater layoutInflater = LayoutInflater.from(PreviewPhotoActivity.this);
                        // Inflated against adContainer for its layout params but not attached,
                        // then added only after every view is filled.
                        nativeAdLayout = (LinearLayout) layoutInflater.inflate(R.layout.customnativesmallxml, adContainer, false);

                        ImageView imageView = (ImageView) nativeAdLayout.findViewById(R.id.native_ad_icon);
                        TextView textView = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
                        TextView bodyTextView = (TextView) nativeAdLayout.findViewById(R.id.native_ad_body);
                        Button callToActionButton = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                        // All three texts come from nativeAdLoader.adData, which the null check
                        // above has already confirmed.
                        callToActionButton.setText(nativeAdLoader.adData.callToAction);

                        textView.setText(nativeAdLoader.adData.title);
                        bodyTextView.setText(nativeAdLoader.adData.body);

                        // Loads the icon into its view and binds the button, so the button carries
                        // the ad's call-to-action behaviour.
                        nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, imageView);
                        nativeAdLoader.registerCallToAction(callToActionButton);
                        adContainer.setBackgroundColor(ContextCompat.getColor(PreviewPhotoActivity.this, R.color.nativeborder));
                        adContainer.addView(nativeAdLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaAdded(String path) {

            }

            @Override
            public void onMediaRemoved(String path) {

            }

            @Override
            public void onMediaShared(String path) {

            }

            @Override
            public void onMediaOpened(String path) {

            }

            @Override
            public void onMediaChanged(String path) {

            }
        };
        nativeAdLoader.setListener(listener);

        new NativeAdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs loadAd off the UI thread. Exceptions are only printed, so a failed load leaves the
     * container as it is.
     */
    private class NativeAdLoadTask extends AsyncTask<Void, Void, Void> {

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
     * Maps speeds 1 to 5 to 2000 through 10000 ms in steps of 2000. For example, speed 3 gives
     * 6000. Speed 0 or anything above 5 returns -1, and a negative speed throws
     * ArrayIndexOutOfBoundsException at the array lookup.
     */
    int speedToMillis(int speed) {
        if (speed == 0) {
            return -1;
        } else if (speed > 5) {
            return -1;
        }

        int[] speedarray = {0, 2000, 4000, 6000, 8000, 10000};

        return speedarray[speed];
    }

    void convertSlide(final int index) {

        String outPhotoName = null;

        // Frames go under the app's external files folder in VideoMaker/temppics, the same folder
        // that ClearTempPicsTask empties.
        String basePath = PreviewPhotoActivity.this.getExternalFilesDir(null).getAbsolutePath();
        if (!basePath.endsWith("/")) {
            basePath += "/";
        }
        String tempPath = basePath + "VideoMaker/temppics/";

        File tempFolder = new File(tempPath);
        // mkdirs() returns false when the folder already exists, so the check below uses
        // isDirectory() to decide on the fallback.
        tempFolder.mkdirs();
        if (!tempFolder.isDirectory()) {
            // Fall back to the external files folder itself
            tempPath = basePath;
        }

        try {
            // The number is index + 1 with zero padding. Index 0 gives videoslide_0001.png and
            // index 9 gives videoslide_0010.png, so names keep four digits for indices 0 through
            // 98.
            if (index < 9) {
                outPhotoName = tempPath + "videoslide_000" + (index + 1) + ".png";
            } else {
                outPhotoName = tempPath + "videoslide_00" + (index + 1) + ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String inputPhotoPath = mediaItems.get(index).data;

        // Scale the photo to fit 720x720 and pad the rest
        String filter = "scale=iw*min(720/iw\\,720/ih):ih*min(720/iw\\,720/ih),pad=720:720:(720-iw)/2:(720-ih)/2";

        // The commas inside min() are escaped so the filter parser does not split there. Example:
        // a 1440x960 photo scales by min(0.5, 0.75) = 0.5 to 720x480, then is padded to 720x720
        // with a top offset of (720 - 480) / 2 = 120.
        String[] cmd = new String[]{"-i", inputPhotoPath, "-vf", filter, outPhotoName};
        runFfmpegCommand(cmd, index);
    }

    /**
     * Registers each asset view with adView, then fills it. A missing body or call to action
     * becomes INVISIBLE and keeps its space, while a missing icon becomes GONE.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
            ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            TextView bodyTextView = (TextView) adView.findViewById(R.id.native_ad_body);
            Button callToActionButton =  adView.findViewById(R.id.native_ad_call_to_action);

            adView.setHeadlineView(nativeAdTitle);
            adView.setBodyView(bodyTextView);
            adView.setCallToActionView(callToActionButton);
            adView.setIconView(nativeAdIcon);

            ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView)adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }


            // Called after all the asset views are registered and filled, so the ad is tied to the
            // complete view.
            adView.setNativeAd(nativeAd);
    }

    /**
     * OfferLoader fetches the offer on a background task. Then its listener hides adView on
     * onPathDeleted, fills it on onPathShared and shows it on onPathChanged.
     */
    void loadAdIntoView(String adZoneId, final View adView) {
        final OfferLoader offerLoader = new OfferLoader(this, adZoneId);
        OnVideoActionListener actionListener = new OnVideoActionListener() {
            @Override
            public void onPathDeleted(String path) {

                try {
                    adView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPathShared(String path) {
                try {
                    RelativeLayout mainAdview = (RelativeLayout) adView.findViewById(R.id.mainadview);
                    RelativeLayout adlayoutview = (RelativeLayout) adView.findViewById(R.id.ad);
                    CircleImageView adimage = (CircleImageView) adView.findViewById(R.id.adimage);
                    TextView txtAd = (TextView) adView.findViewById(R.id.txtad);

                    // borderColor is parsed as the border colour. Color.parseColor throws
                    // IllegalArgumentException for anything else, and the catch below then leaves
                    // the view unfilled.
                    if (offerLoader != null && offerLoader.offer.borderColor != null) {
                        // A 2-pixel border is drawn only when the offer gives a colour. Otherwise
                        // the width is 0 and no border shows.
                        adimage.setBorderWidth(2);
                        adimage.setBorderColor(Color.parseColor(offerLoader.offer.borderColor));
                    } else {
                        adimage.setBorderWidth(0);
                    }

                    offerLoader.loadImage(offerLoader.offer.iconUrl, adimage);
                    // Binds the ad layout to the offer, so taps on it are handled by the loader.
                    offerLoader.bindView(adlayoutview);
                    txtAd.setText(offerLoader.offer.title);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPathRenamed(String path) {

            }

            @Override
            public void onPathChanged(String path) {
                try {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPathSelected(String path) {

            }

            @Override
            public void onPathOpened(String path) {

            }
        };
        offerLoader.setListener(actionListener);
        // The loader travels as the task's parameter instead of through a field, so each call's
        // task fetches for its own loader.
        new AdLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offerLoader);
    }

    private class AdLoaderTask extends AsyncTask<OfferLoader, Void, Void> {

        @Override
        protected Void doInBackground(OfferLoader... offerLoaders) {
            // Only the first loader in the array is used, and a failed fetch is only printed.
            if (offerLoaders != null) {
                try {
                    offerLoaders[0].fetchAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Each call converts one photo. The overrides split the work: onSuccess(s) moves on to the next photo
     * or, after the last one, opens MusicVideoConversion with the list, track and timing; onFailure(s)
     * clears temp frames and closes the wait dialog; onStart() shows progress in the wait message.
     */
    void runFfmpegCommand(String[] cmd, final int index) {
        // Photos are converted strictly one at a time, because only a success starts the next
        // conversion. Example with 3 photos: success on index 0 raises currentConvertIndex to 1
        // and converts it, then index 1 goes to 2, and success on index 2 equals size - 1 and
        // opens MusicVideoConversion.
        try {
            FFmpeg.getInstance(this)
                    .execute(cmd, new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(String s) {
                            super.onFailure(s);
                            try {
                                // Removes the frames made so far, because after a failure no later
                                // step uses them.
                                new ClearTempPicsTask().execute();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                convertWaitDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(String s) {
                            super.onProgress(s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            // Only the last photo's success leaves the chain. Every earlier
                            // success converts the next photo.
                            if (index == mediaItems.size() - 1) {
                                try {
                                    convertWaitDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Intent musicIntent = new Intent(PreviewPhotoActivity.this, MusicVideoConversion.class);
                                musicIntent.putExtra("nextalbumarraypreview", gson.toJson(mediaItems));
                                musicIntent.putExtra("videoName", videoName);
                                musicIntent.putExtra("songUri", songUri);
                                musicIntent.putExtra("duration", duration);
                                // totalMillis and speedPerPic are passed in milliseconds.
                                musicIntent.putExtra("totalSec", totalMillis);
                                musicIntent.putExtra("speedPerPic", speedPerPic);

                                // Started with request code 1, so its result comes back through
                                // onActivityResult, where result code 4 resets the conversion
                                // index.
                                startActivityForResult(musicIntent, 1);
                            } else {
                                // Advances the field rather than index + 1. The two agree because
                                // a run starts with both at 0.
                                currentConvertIndex++;
                                convertSlide(currentConvertIndex);
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Example: the second of five photos shows "Please wait... (2/5)".
                            convertWaitDialog.setMessage("Please wait... (" + (index + 1) + "/" + mediaItems.size() + ")");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the activity's support fragment manager. The adapter reads mediaItems directly, so
        // it has to be set after the list is loaded.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }



    private class PhotoPagerAdapter extends FragmentPagerAdapter {

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The count is read live from mediaItems, so it always matches the list the slide
            // timer checks against.
            return mediaItems.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets a new fragment whose only argument, "imagedata", is the photo path
            // for that position.
            Fragment fragment = new ImagePageFragment();
            Bundle args = new Bundle();
            args.putString("imagedata", mediaItems.get(position).data);
            fragment.setArguments(args);

            return fragment;
        }
    }

    /**
     * Deletes only the plain files in temppics and leaves subfolders. A missing folder makes
     * listFiles() return null, which is skipped. Frames written to the fallback base folder are
     * not in this folder.
     */
    private class ClearTempPicsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                File tempfolder = new File(PreviewPhotoActivity.this.getExternalFilesDir(null).toString() + "/VideoMaker/temppics/");
                File[] tempphotos = tempfolder.listFiles();
                if (tempphotos != null && tempphotos.length > 0) {
                    for (int i = 0; i < tempphotos.length; i++) {
                        if (!tempphotos[i].isDirectory()) {
                                tempphotos[i].delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
