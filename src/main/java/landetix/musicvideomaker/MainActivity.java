/*
 * Runs the app's home screen: it wires eight tiles, shows a blocking "Please wait..." dialog,
 * starts an interstitial, a native ad and a banner ad, and then starts loading the FFmpeg binary.
 * Tiles move the user on in one of three ways: directly, after a storage permission request that
 * onRequestPermissionsResult routes back by request code, or after an interstitial whose
 * onAdClosed reads selectedIndex. The native ad first tries the ads library's unified format. It
 * drops to a NativeAdLoader-based custom layout only when that request fails. The banner is filled
 * through an OfferLoader whose fetch runs on AsyncTask's thread pool, and its listener then fills,
 * hides or reshows the anchor view.
 */
package landetix.musicvideomaker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Home screen with eight tiles. Each tap stores the tile's selectedIndex, requests storage
 * permission if it is missing, and otherwise opens SubMenu (or SavedFilesOptions) with the extras
 * "i", "from" and "fromname". Music Video Maker (1), Video Merger (5) and Split Video (7) first
 * call interstitialAd.show() whenever interstitialAd.isLoaded() returns true. In that case the screen is
 * opened later, from the interstitial listener's onAdClosed().
 */
public class MainActivity extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * Set once in onCreate from the bundled font asset and used only for the action bar title
     * span.
     */
    private Typeface fontTypeface;
    /**
     * Stays null until loadInterstitialAd runs near the end of onCreate, which is why every show()
     * call is guarded by a null check as well as isLoaded().
     */
    InterstitialAd interstitialAd;
    /**
     * Stays 0 until a tile is tapped, then holds 1..8 in tile order. The interstitial listener
     * reads it after show(), so each tap must set it before any ad or permission call.
     */
    int selectedIndex = 0;
    /**
     * Counts permission requests since the last tile tap, because each tap resets it to 0. When
     * the system says a rationale is due, requestPermission asks only while this is below 2.
     */
    int permissionAttempts = 0;
    /**
     * Created in onCreate before any ad loads, and shared with the interstitial listener, which
     * dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * The view with id adview. It receives either the unified native ad view or the custom native
     * layout, and both paths also set its background to the nativeborder color.
     */
    private LinearLayout adContainer;
    /**
     * Null until loadCustomNativeAd runs. Both the custom ad listener and NativeAdRefreshTask read
     * this field at call time and check it for null.
     */
    NativeAdLoader nativeAd;
    /**
     * Holds the most recently inflated custom native layout. Each onMediaRenamed call that gets
     * past the null check replaces it.
     */
    private LinearLayout nativeAdContainer;

    /**
     * Requests one unified native ad. On success the filled view replaces whatever adContainer
     * holds. On failure the custom native path for zone "1" starts instead, so that path only runs
     * after this request has failed.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflated with a null parent, so it is filled completely by populateNativeAdView
                // before addView attaches it below.
                UnifiedNativeAdView adView  = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativexmlbtad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);

                int color = ContextCompat.getColor(MainActivity.this, R.color.nativeborder);
                adContainer.setBackgroundColor(color);
                // Clearing first means a later successful load replaces the earlier ad instead of
                // stacking a second view under it.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // The error code is not examined, so every failure of the unified ad falls back to
                // the custom ad for zone "1".
                loadCustomNativeAd("1");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };

        builder.withAdListener(adListener);

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.b(2);
        NativeAdOptions adOptions = optionsBuilder.build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        // loadAd returns at once, and the outcome arrives later through the loaded listener or the
        // AdListener set above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     Method to load custom style native ad
     @param adZoneId Zone Id to fire offer request for
     */

    void loadCustomNativeAd(final String adZoneId) {
        // The field is assigned before the listener is set, because both onMediaRenamed and
        // NativeAdRefreshTask read nativeAd rather than a local copy.
        nativeAd = new NativeAdLoader(MainActivity.this, adZoneId);
        // Of the six callbacks, only onMediaRenamed does any work. It is the point where the
        // loader's adData becomes available to fill the custom layout.
        nativeAd.setListener(
                new OnMediaActionListener() {
                    @Override
                    public void onMediaAdded(String adZoneId) {
                        return;
                    }

                    @Override
                    public void onMediaRemoved(String adZoneId) {
                        return;
                    }

                    @Override
                    public void onMediaRenamed(String adZoneId) {

                        // If ad data isn't null, populate the views

                        if (nativeAd == null || nativeAd.adData == null) {
                            // A callback that arrives before a loader exists, or without ad data,
                            // leaves adContainer exactly as it was.
                            return;
                        }

                        try {

                            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                            // Inflating against adContainer with attachToRoot false gives the
                            // layout the container's layout params. It is attached only by the
                            // addView at the end, after every field is set.
                            nativeAdContainer = (LinearLayout) inflater
                                    .inflate(R.layout.customnativexml, adContainer, false);

                            ImageView adIcon = (ImageView) nativeAdContainer.findViewById(R.id.native_ad_icon);
                            TextView adTitle = (TextView) nativeAdContainer.findViewById(R.id.native_ad_title);
                            TextView adBody = (TextView) nativeAdContainer.findViewById(R.id.native_ad_body);
                            ImageView adMedia = (ImageView) nativeAdContainer.findViewById(R.id.native_ad_media);
                            ProgressBar adProgressBar = (ProgressBar) nativeAdContainer.findViewById(R.id.progress);
                            Button cta = (Button) nativeAdContainer.findViewById(R.id.native_ad_call_to_action);
                            // Call-to-action, title and body text come straight from adData. If a
                            // view id is missing, the resulting exception goes to the catch below
                            // before addView, so nothing half-filled is shown.
                            cta.setText(nativeAd.adData.callToAction);
                            adTitle.setText(nativeAd.adData.title);
                            adBody.setText(nativeAd.adData.body);

                            // Icon and image are handed to nativeAd to fill in. registerCallToAction wires the
                            // call-to-action button.
                            nativeAd.loadImage(nativeAd.adData.iconUrl, adIcon);
                            nativeAd.loadImage(nativeAd.adData.imageUrl, adMedia);
                            nativeAd.registerCallToAction(cta);

                            // The border color is applied only once the text and image requests
                            // have been set up without throwing.
                            int color = ContextCompat.getColor(MainActivity.this, R.color.nativeborder);

                            adContainer.setBackgroundColor(color);

                            adContainer.addView(nativeAdContainer);
                        } catch (Exception e) {
                            // Any failure while binding is logged, and the custom ad is simply not
                            // shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMediaShared(String adZoneId) {
                        return;
                    }

                    @Override
                    public void onMediaOpened(String adZoneId) {
                        return;
                    }

                    @Override
                    public void onMediaChanged(String adZoneId) {
                        return;
                    }
                }
        );
        // loadAd runs on the shared thread pool; results come back through the listener set
        // above.
        new NativeAdRefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of request code 1 with result code 1 finishes the home screen. Every other
        // result falls through with no effect.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PreferenceManager.getDefaultSharedPreferences(this);
        // Typeface.createFromAsset throws if the asset is missing, so the font file must ship in
        // the assets folder.
        fontTypeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("Photo Video Maker");
        // The span runs from 0 to s.length(), which is 17 for "Photo Video Maker", so the typeface
        // covers the whole title and nothing outside it.
        s.setSpan(new FontType("", fontTypeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this line depends
        // on the activity's theme providing one.
        actionBar.setTitle(s);
        // Not cancelable, so the user cannot close it. In this class it is dismissed only from the
        // interstitial listener's onAdLoaded() and onAdFailedToLoad.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");



        // Must be assigned before loadNativeAd, because both native ad paths write into this
        // container from their callbacks.
        adContainer = findViewById(R.id.adview);

        loadNativeAd();
        // Every tile is an included layout that reuses the ids imgeditor and txteditor. The
        // lookups therefore run inside each tile view to reach that tile's own icon and label.
        View editor = findViewById(R.id.editor);
        ImageView img = (ImageView) editor.findViewById(R.id.imgeditor);
        CustomTextView text = (CustomTextView) editor.findViewById(R.id.txteditor);
        text.setText("Music Video Maker");
        img.setImageResource(R.drawable.ic_video);
        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 1;
                // Music Video Maker uses request code 1. onRequestPermissionsResult maps that code
                // back to this tile and repeats the interstitial choice made here.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Resetting here means a fresh tap is never blocked by requests made for an
                    // earlier tap.
                    permissionAttempts = 0;
                    requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // When isLoaded() is true, nothing is started here. The listener's onAdClosed() opens the
                    // screen, using selectedIndex.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("i", selectedIndex);
                        // Wherever this class sets "from", it is one less than selectedIndex. For
                        // example, Music Video Maker has index 1 and from 0, and Split Video has
                        // index 7 and from 6.
                        mainIntent.putExtra("from", 0);
                        mainIntent.putExtra("fromname", "Music Video Maker");
                        startActivity(mainIntent);
                    }
                }

            }
        });

        View videoaudio = findViewById(R.id.videoaudio);
        ImageView img1 = (ImageView) videoaudio.findViewById(R.id.imgeditor);
        CustomTextView text1 = (CustomTextView) videoaudio.findViewById(R.id.txteditor);
        text1.setText("Video To MP3");
        img1.setImageResource(R.drawable.ic_videoaudio);

        videoaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Video To MP3, Video Editor, Reverse Video and Grab Frame never show the
                // interstitial. Once permission is held they open SubMenu at once.
                selectedIndex = 2;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionAttempts = 0;
                    // Request codes do not equal tile indexes: tile 2 uses 3, tile 3 uses 4, and
                    // so on up to tile 6 with 7, while tile 7 uses 9. Any change here must be
                    // matched in onRequestPermissionsResult.
                    requestPermission(3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {

                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Video To MP3");
                    mainIntent.putExtra("from", 1);
                    mainIntent.putExtra("i", selectedIndex);
                    startActivity(mainIntent);

                }
            }
        });

        View videoeditor = findViewById(R.id.videoeditor);
        ImageView img2 = (ImageView) videoeditor.findViewById(R.id.imgeditor);
        CustomTextView text2 = (CustomTextView) videoeditor.findViewById(R.id.txteditor);
        text2.setText("Video Editor");
        img2.setImageResource(R.drawable.ic_edit);
        videoeditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 3;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionAttempts = 0;
                    // Code 4 is routed back to Video Editor with from 2 when the grant arrives.
                    requestPermission(4, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {

                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Video Editor");
                    mainIntent.putExtra("from", 2);
                    mainIntent.putExtra("i", selectedIndex);
                    startActivity(mainIntent);
                }

            }
        });

        View reversevideo = findViewById(R.id.reversevideo);
        ImageView img3 = (ImageView) reversevideo.findViewById(R.id.imgeditor);
        CustomTextView text3 = (CustomTextView) reversevideo.findViewById(R.id.txteditor);
        text3.setText("Reverse Video");
        img3.setImageResource(R.drawable.ic_fast_rewind);
        reversevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 4;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionAttempts = 0;
                    // Code 5 is routed back to Reverse Video with from 3 when the grant arrives.
                    requestPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Reverse Video");
                    mainIntent.putExtra("from", 3);
                    mainIntent.putExtra("i", selectedIndex);
                    startActivity(mainIntent);

                }
            }
        });

        View videomerger = findViewById(R.id.videomerger);
        ImageView img4 = (ImageView) videomerger.findViewById(R.id.imgeditor);
        CustomTextView text4 = (CustomTextView) videomerger.findViewById(R.id.txteditor);
        text4.setText("Video Merger");
        img4.setImageResource(R.drawable.ic_videomerger);
        videomerger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 5;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionAttempts = 0;
                    // Code 6 belongs to Video Merger. After a grant, the result handler may again
                    // show the interstitial instead of opening SubMenu.
                    requestPermission(6, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Showing the ad starts nothing itself. Navigation waits for onAdClosed, which
                    // finds selectedIndex 5 set a few lines above.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("fromname", "Video Merger");
                        mainIntent.putExtra("i", selectedIndex);
                        startActivity(mainIntent);

                    }
                }
            }
        });

        View framegrab = findViewById(R.id.framegrab);
        ImageView img5 = (ImageView) framegrab.findViewById(R.id.imgeditor);
        CustomTextView text5 = (CustomTextView) framegrab.findViewById(R.id.txteditor);
        text5.setText("Grab Frame");
        img5.setImageResource(R.drawable.ic_movie);
        framegrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 6;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionAttempts = 0;
                    // Code 7 is routed back to Grab Frame with from 5 when the grant arrives.
                    requestPermission(7, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Grab Frame");
                    mainIntent.putExtra("from", 5);
                    mainIntent.putExtra("i", selectedIndex);
                    startActivity(mainIntent);

                }
            }
        });


        View splitvideo = findViewById(R.id.splitvideo);
        ImageView img6 = (ImageView) splitvideo.findViewById(R.id.imgeditor);
        CustomTextView text6 = (CustomTextView) splitvideo.findViewById(R.id.txteditor);
        text6.setText("Split Video");
        img6.setImageResource(R.drawable.ic_splitvideo);
        splitvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 7;
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionAttempts = 0;
                    // Split Video uses code 9, not 8, and the result handler checks for exactly 9.
                    requestPermission(9, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // As with tiles 1 and 5, a loaded interstitial takes over, and onAdClosed
                    // later opens Split Video from selectedIndex 7.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("fromname", "Split Video");
                        mainIntent.putExtra("from", 6);
                        mainIntent.putExtra("i", selectedIndex);
                        startActivity(mainIntent);
                    }
                }
            }
        });

        View savedfiles = findViewById(R.id.savedfiles);
        ImageView img7 = (ImageView) savedfiles.findViewById(R.id.imgeditor);
        CustomTextView text7 = (CustomTextView) savedfiles.findViewById(R.id.txteditor);
        text7.setText("Saved Files");
        img7.setImageResource(R.drawable.ic_save);
        savedfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved Files skips both the permission check and the interstitial, and starts
                // SavedFilesOptions with no extras. Index 8 is still recorded, and onAdClosed has
                // a matching branch.
                selectedIndex = 8;
                Intent mainIntent = new Intent(MainActivity.this, SavedFilesOptions.class);
                startActivity(mainIntent);

            }
        });

        try {
            // A failure to show the dialog is only logged, and onCreate goes on to start the ads.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown before the interstitial starts loading, so the listener's onAdLoaded() or
        // onAdFailedToLoad always has something to dismiss.
        loadInterstitialAd();

        try {
            // The banner for zone "1" is anchored at the ad1 view. Any exception while setting it
            // up is logged so that initFfmpeg below still runs.
            loadBannerAd("1", findViewById(R.id.ad1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FFmpeg loading starts last, after all three ad requests have been issued.
        initFfmpeg();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.privacy);
        // Only the privacy item gets a listener. It opens DisplayPData.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent mainIntent = new Intent(MainActivity.this, DisplayPData.class);
                startActivity(mainIntent);

                // Returning false tells the framework the click was not consumed, so normal menu
                // item handling continues after DisplayPData is started.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the seven codes used by the tiles are handled, and any other request code is
        // ignored.
        if (requestCode == 1 || requestCode == 3 || requestCode == 4 || requestCode == 5 || requestCode == 6 || requestCode == 7 || requestCode == 9) {
            if (requestCode == 1) {
                // A denial or an interrupted request with empty arrays makes isPermissionGranted
                // return false. The user then stays on the home screen with nothing opened.
                if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // After a grant, the same interstitial choice is made as on a tap that already
                    // had permission.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("i", selectedIndex);
                        mainIntent.putExtra("fromname", "Music Video Maker");
                        startActivity(mainIntent);
                    }
                }
            } else {
                if (requestCode == 3) {
                    if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("fromname", "Video To MP3");
                        mainIntent.putExtra("from", 1);
                        mainIntent.putExtra("i", selectedIndex);
                        startActivity(mainIntent);
                    }
                } else if (requestCode == 4) {
                    if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("from", 2);
                        mainIntent.putExtra("fromname", "Video Editor");
                        mainIntent.putExtra("i", selectedIndex);
                        startActivity(mainIntent);
                    }
                } else if (requestCode == 5) {
                    // Worked example: tapping Reverse Video sets selectedIndex to 4 and requests
                    // code 5. A grant lands here and opens SubMenu with from 3 and fromname
                    // "Reverse Video".
                    if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("from", 3);
                        mainIntent.putExtra("fromname", "Reverse Video");
                        mainIntent.putExtra("i", selectedIndex);
                        startActivity(mainIntent);
                    }
                } else if (requestCode == 6) {
                    if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                            mainIntent.putExtra("from", 4);
                            mainIntent.putExtra("fromname", "Video Merger");
                            mainIntent.putExtra("i", selectedIndex);
                            startActivity(mainIntent);
                        }
                    }
                } else if (requestCode == 7) {
                    if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                        mainIntent.putExtra("from", 5);
                        mainIntent.putExtra("fromname", "Grab Frame");
                        mainIntent.putExtra("i", selectedIndex);
                        startActivity(mainIntent);
                    }
                } else if (requestCode == 9) {
                    if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                            mainIntent.putExtra("from", 6);
                            mainIntent.putExtra("fromname", "Split Video");
                            mainIntent.putExtra("i", selectedIndex);
                            startActivity(mainIntent);
                        }
                    }
                } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * Creates a new InterstitialAd on every call and starts loading it. Its listener's onAdClosed() loads
     * the next ad and then opens the screen for the last tapped tile.
     */
    void loadInterstitialAd() {
        // Each call creates a new instance in the field. The listener's onAdClosed then reloads
        // that same field after every close instead of calling this method again.
        interstitialAd = new InterstitialAd(this);
        // The ad unit id is fixed in code. Both show() and reload go through this one unit.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();


                AdRequest adRequest = new AdRequest.Builder().build();
                // The next ad starts loading before navigation, so a later tap can find one ready
                // without returning to this screen.
                interstitialAd.loadAd(adRequest);
                // Navigation depends only on selectedIndex when the ad closes. Any value outside 1
                // to 8 opens nothing and leaves the user here.
                if (selectedIndex == 1) {

                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("i", selectedIndex);
                    mainIntent.putExtra("fromname", "Music Video Maker");
                    startActivity(mainIntent);

                } else if (selectedIndex == 2) {


                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Video To MP3");
                    mainIntent.putExtra("i", selectedIndex);
                    mainIntent.putExtra("from", 1);
                    startActivity(mainIntent);


                } else if (selectedIndex == 3) {

                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Video Editor");
                    mainIntent.putExtra("i", selectedIndex);
                    mainIntent.putExtra("from", 2);
                    startActivity(mainIntent);


                } else if (selectedIndex == 4) {

                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Reverse Video");
                    mainIntent.putExtra("i", selectedIndex);
                    mainIntent.putExtra("from", 3);
                    startActivity(mainIntent);

                } else if (selectedIndex == 5) {


                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Video Merger");
                    mainIntent.putExtra("i", selectedIndex);
                    mainIntent.putExtra("from", 4);
                    startActivity(mainIntent);

                } else if (selectedIndex == 6) {


                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Grab Frame");
                    mainIntent.putExtra("i", selectedIndex);
                    mainIntent.putExtra("from", 5);
                    startActivity(mainIntent);

                } else if (selectedIndex == 7) {


                    Intent mainIntent = new Intent(MainActivity.this, SubMenu.class);
                    mainIntent.putExtra("fromname", "Split Video");
                    mainIntent.putExtra("i", selectedIndex);
                    mainIntent.putExtra("from", 6);
                    startActivity(mainIntent);

                } else if (selectedIndex == 8) {


                    Intent mainIntent = new Intent(MainActivity.this, SavedFilesOptions.class);
                    startActivity(mainIntent);
                }
            }

            @Override
            public void c() {
                super.c();

            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                try {
                    // Dismissing on load ends the blocking dialog from onCreate. A failure to
                    // dismiss is only logged.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void e() {

                super.e();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    // A failed load also ends the dialog, so the home screen never stays blocked
                    // waiting for this ad.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //Init FFmpeg
    void initFfmpeg() {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            // The response handler's overrides are all empty, so nothing in this class reacts to
            // the outcome of the binary load.
            ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {

                @Override
                public void a() {
                }

                @Override
                public void b() {
                }

                @Override
                public void c() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported on this device; ignored
        }
    }

    /**
     * Registers each asset view with the ad view, then fills it, and finally binds the ad with
     * setNativeAd. That binding depends on the views registered above.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        Button cta = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setMediaView(adMedia);
        adView.setHeadlineView(adTitle);
        adView.setBodyView(adBody);
        adView.setCallToActionView(cta);
        adView.setIconView(adIcon);


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made INVISIBLE and keeps its space, while a missing
        // icon is made GONE and frees its space.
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
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        VideoController vc = nativeAd.getVideoController();
        // Lifecycle callbacks are attached only when the ad carries video. The override only calls
        // super, so it adds no behavior here.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void a() {
                    super.a();

                }
            });
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * With a rationale due, it asks only while permissionAttempts is below 2. For example, counts
     * 0 and 1 each send a request and count 2 does nothing. Without a rationale it always asks and
     * still increments. The caller's requestCode is passed through unchanged so the result can be
     * routed back to a tile.
     */
    public void requestPermission(final int requestCode, String permission) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            if (permissionAttempts < 2) {
                permissionAttempts++;
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        requestCode);
            }
        } else {
            permissionAttempts++;
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    requestCode);
        }
    }

    /**
     * Returns the result for the first entry matching permission. Returns false when the
     * permission is absent, or when the arrays are empty, as they are for an interrupted request.
     * It assumes grantResults is at least as long as permissions.
     */
    public boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {


        // The first entry whose name matches decides the result. For example, permissions
        // {WRITE_EXTERNAL_STORAGE} with results {PERMISSION_DENIED} return false at index 0.
        for (int count = 0; count < permissions.length; count++) {

            if (permission.equals(permissions[count])) {

                if (grantResults[count] == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            }


        }
        // Reached when the permission is not among the returned names, which includes the empty
        // arrays of an interrupted request.
        return false;
    }

    /**
     * Runs fetchAds on the first OfferLoader passed in, away from the main thread. Exceptions are
     * logged, and results surface only through the listener set in loadBannerAd.
     */
    private class AdLoadTask extends AsyncTask<OfferLoader, Void, Void> {

        @Override
        protected Void doInBackground(OfferLoader... params) {

            try {
                if (params != null) {
                    OfferLoader offerLoader = params[0];
                    offerLoader.fetchAds();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
    /**
     * Reads the nativeAd field when it runs rather than capturing it. If loadCustomNativeAd
     * replaces the field before this task starts, the task loads the newer loader.
     */
    private class NativeAdRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                if (nativeAd != null) {
                    nativeAd.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
    /**
     Method to load banner ad
     @param adZoneId Zone id to fire offer request for
     @param adView Anchor view for ad
     */

    void loadBannerAd(String adZoneId, final View adView) {

        // Declared final so the listener callbacks can read offer from this loader after the
        // background fetch.
        final OfferLoader offerLoader = new OfferLoader(this, adZoneId);

        // Of the six callbacks, onPathDeleted hides the banner, onPathShared fills it and
        // onPathChanged shows it again. The other three return without effect.
        offerLoader.setListener(
                new OnVideoActionListener() {
                    @Override
                    public void onPathSelected(String adZoneId) {
                        return;
                    }

                    @Override
                    public void onPathDeleted(String adZoneId) {
                        try {
                            // INVISIBLE rather than GONE, so the banner keeps its layout space
                            // while hidden.
                            adView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPathShared(String adZoneId) {
                        // Banner ad has been loaded successfully, populate views [be sure to wrap the code in try() catch ]

                        try {
                            // All four views are looked up inside the banner's anchor view, so the
                            // anchor's layout must contain these ids.
                            RelativeLayout relativeLayout = (RelativeLayout) adView.findViewById(R.id.mainadview);
                            RelativeLayout adrel = (RelativeLayout) adView.findViewById(R.id.ad);
                            CircleImageView imageView = (CircleImageView) adView.findViewById(R.id.adimage);
                            TextView txtad = (TextView) adView.findViewById(R.id.txtad);

                            // An offer with a border color gets a ring of width 2 around the icon.
                            // Without one the width is set to 0. Color.parseColor throws on a
                            // malformed string, and the catch below then logs it and leaves the
                            // banner partly filled.
                            if (offerLoader != null && offerLoader.offer.borderColor  != null) {
                                imageView.setBorderWidth(2);
                                imageView.setBorderColor(Color.parseColor(offerLoader.offer.borderColor ));
                            } else {
                                imageView.setBorderWidth(0);
                            }

                            // The icon is handed to offerLoader to load into imageView, and the
                            // title is drawn in the white color resource.
                            offerLoader.loadImage(offerLoader.offer.iconUrl, imageView);
                            offerLoader.bindView(adrel);
                            txtad.setText(offerLoader.offer.title);
                            txtad.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPathRenamed(String adZoneId) {
                        return;
                    }

                    @Override
                    public void onPathOpened(String adZoneId) {
                        return;
                    }

                    @Override
                    public void onPathChanged(String adZoneId) {
                        try {
                            if (adView != null) {
                                // The banner becomes visible again when the ad is reported as
                                // shown, undoing a hide done by onPathDeleted.
                                adView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // Using executeOnExecutor() instead of execute() because execute() happens on a single thread.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offerLoader);
    }
}
