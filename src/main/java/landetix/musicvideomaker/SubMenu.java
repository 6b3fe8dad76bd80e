/*
 * Shows a two-button menu whose first button label and destination come from the launching intent,
 * with an ad slot below the buttons. onCreate styles the action bar title and both buttons with a
 * font from assets, requests a Google native ad, and launches RateActivity once if SplashActivity
 * armed "ratedisplay". When the Google ad fails, showCustomAd creates a NativeAdLoader, loads it
 * on a background task, and fills the same container from the loader's onMediaRenamed callback.
 * The first button routes on the "i" extra; the second always opens SavedFilesOptions.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import landetix.musicvideomaker.videomerger.VideoMergerVideos;

public class SubMenu extends AppCompatActivity {
    /**
     * Default SharedPreferences, used here only to read and clear "ratedisplay".
     */
    SharedPreferences prefs;
    /**
     * Loaded once in onCreate from the asset path held in R.string.Muli_Regular, then applied to
     * the title span and both buttons.
     */
    private Typeface typeface;
    /**
     * Created by showCustomAd and read both by the listener on the UI thread and by PreloadAdTask
     * on a background thread. It stays null unless the Google ad has failed.
     */
    NativeAdLoader nativeAdLoader;
    /**
     * The custom ad view, inflated inside onMediaRenamed.
     */
    private LinearLayout nativeAdLayout;

    /**
     * Hosts whichever ad loads. It is looked up in onCreate before loadNativeAd runs, because both
     * ad paths write into it.
     */
    private LinearLayout adContainer;

    private Button option1Button;
    private Button option2Button;

    ProgressDialog progressDialog;


    private ActionBar actionBar;

    /**
     * Set to 1 or 2 by the two button listeners.
     */
    int clickedOption;

    /**
     * Requests one unified native ad. On success the inflated ad view becomes the only child of
     * adContainer; on failure the custom ad with label "1" is tried instead.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                // Show the ad.

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativexmlbtad_unified, null);

                // Fills the ad's assets into the view before it is attached to the container.
                populateNativeAd(unifiedNativeAd, adView);

                adContainer.setBackgroundColor(ContextCompat.getColor(SubMenu.this, R.color.nativeborder));

                // Clears the container first so a repeated load leaves a single ad showing.
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }
        });


        builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Fall back to the custom ad when the native ad fails to load
                showCustomAd("1");

            }
        });

        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.b(2);
        builder.withNativeAdOptions(adOptions.build());

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Replaces nativeAdLoader with a new loader for adLabel and registers the listener before the
     * load task starts, so the listener is in place whenever the loader calls it.
     */
    void showCustomAd(String adLabel) {

        nativeAdLoader = new NativeAdLoader(this, adLabel);

        nativeAdLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String tags) {

            }

            @Override
            public void onMediaChanged(String tags) {

            }

            @Override
            public void onMediaRemoved(String tags) {

            }

            @Override
            public void onMediaRenamed(String tags) {
                // Nothing is drawn unless the loader exists and already holds adData.
                if (nativeAdLoader != null) {
                    if (nativeAdLoader.adData != null) {


                        try {

                            // The layout is inflated against adContainer for its layout params but
                            // not attached; addView below attaches it.
                            LayoutInflater inflater = LayoutInflater.from(SubMenu.this);
                            // Inflate the ad view.
                            nativeAdLayout = (LinearLayout) inflater.inflate(
                                    R.layout.customnativexml,
                                    adContainer,
                                    false);

                            ImageView icon = (ImageView) nativeAdLayout.findViewById(R.id.native_ad_icon);

                            TextView headline = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
                            TextView body = (TextView) nativeAdLayout.findViewById(R.id.native_ad_body);
                            ImageView image = (ImageView) nativeAdLayout.findViewById(R.id.native_ad_media);

                            ProgressBar progressBar = (ProgressBar) nativeAdLayout.findViewById(R.id.progress);

                            Button callToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                            callToAction.setText(nativeAdLoader.adData.callToAction);

                            headline.setText(nativeAdLoader.adData.title);
                            body.setText(nativeAdLoader.adData.body);

                            // The loader loads the icon and main image into the two image views,
                            // using the URLs in adData.
                            nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, icon);

                            nativeAdLoader.loadImage(nativeAdLoader.adData.imageUrl, image);

                            // Hands the button to the loader, which handles its clicks.
                            nativeAdLoader.registerCallToAction(callToAction);

                            adContainer.setBackgroundColor(ContextCompat.getColor(SubMenu.this, R.color.nativeborder));

                            // Unlike the Google path, the container is not cleared first, so this
                            // view is appended after anything it already holds.
                            adContainer.addView(nativeAdLayout);
                        } catch(Exception e1) {
                            // Any failure while building the view, such as a missing view id, is
                            // printed and dropped.
                            e1.printStackTrace();
                        }


                    }
                }
            }

            @Override
            public void onMediaOpened(String tags) {

            }

            @Override
            public void onMediaShared(String tags) {

            }


        });

        // loadAd() runs on the shared thread pool rather than the default serial executor, so it
        // neither waits behind nor holds up other AsyncTasks.
        new PreloadAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Reads the nativeAdLoader field when it runs, so it loads whichever loader showCustomAd
     * created most recently.
     */
    private class PreloadAdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {

                if (nativeAdLoader != null) {
                    nativeAdLoader.loadAd();
                }


            } catch (Exception e1) {

                // Exceptions from loadAd() are printed and dropped.
                e1.printStackTrace();

            }
            return null;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));

        SpannableString title = new SpannableString(getIntent().getStringExtra("fromname"));
        // The FontType span runs from 0 to the title's length, so the typeface covers every
        // character.
        title.setSpan(new FontType("", typeface), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        // Shows the up arrow. Its press arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes this screen.
        actionBar.setDisplayHomeAsUpEnabled(true);



        option1Button = (Button) findViewById(R.id.option1);
        option2Button = (Button) findViewById(R.id.option2);


        option1Button.setTypeface(typeface);
        option2Button.setTypeface(typeface);




        option1Button.setText(getIntent().getStringExtra("fromname"));

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        adContainer = (LinearLayout) findViewById(R.id.adview);


        loadNativeAd();

        // Clears the flag before RateActivity starts, so the rating screen appears at most once
        // per arming and not again when this activity is recreated.
        if(prefs.getBoolean("ratedisplay", false)) {
            prefs.edit().putBoolean("ratedisplay", false).commit();
            Intent intent = new Intent(SubMenu.this, RateActivity.class);
            startActivityForResult(intent, 1);
        }


        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                clickedOption = 1;


                // The "i" extra, 0 when absent, picks the destination. 1 opens
                // PhotoGalleryActivity and 5 opens VideoMergerVideos. Other handled values open
                // AllVideos with a different "from" code: for example i=2 sends from=1 and i=6
                // sends from=5. Any other value, including 0, does nothing.
                if (getIntent().getIntExtra("i", 0) == 1) {


                    Intent intent = new Intent(SubMenu.this, PhotoGalleryActivity.class);
                    startActivity(intent);
                } else if (getIntent().getIntExtra("i", 0) == 2) {


                    Intent intent = new Intent(SubMenu.this, AllVideos.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else if (getIntent().getIntExtra("i", 0) == 3) {


                    Intent intent = new Intent(SubMenu.this, AllVideos.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                } else if (getIntent().getIntExtra("i", 0) == 4) {
                    Intent intent = new Intent(SubMenu.this, AllVideos.class);
                    intent.putExtra("from", 3);
                    startActivity(intent);
                } else if (getIntent().getIntExtra("i", 0) == 5) {
                    Intent intent = new Intent(SubMenu.this, VideoMergerVideos.class);
                    startActivity(intent);
                } else if (getIntent().getIntExtra("i", 0) == 6) {
                    Intent intent = new Intent(SubMenu.this, AllVideos.class);
                    intent.putExtra("from", 5);
                    startActivity(intent);
                } else if (getIntent().getIntExtra("i", 0) == 7) {
                    Intent intent = new Intent(SubMenu.this, AllVideos.class);
                    intent.putExtra("from", 6);
                    startActivity(intent);
                }

            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickedOption = 2;



                // Ignores the "i" extra and always opens SavedFilesOptions.
                Intent intent = new Intent(SubMenu.this, SavedFilesOptions.class);
                startActivity(intent);

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
    }

    @Override
    protected void onResume() {
        super.onResume();
    }





    /**
     * Registers each asset view with the UnifiedNativeAdView, fills them from the ad, and calls
     * setNativeAd last, so every asset view is registered when the ad is bound.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd,
                                  UnifiedNativeAdView adView) {
        ImageView iconView = (ImageView) adView.findViewById(R.id.native_ad_icon);

        TextView headline = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);

        Button callToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setMediaView(mediaView);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(iconView);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made INVISIBLE and keeps its space in the layout; a
        // missing icon is made GONE and gives up its space.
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

        // The video controller is read for every ad, but the lifecycle callback is set only when
        // the ad carries video content.
        VideoController vc = nativeAd.getVideoController();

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








}
