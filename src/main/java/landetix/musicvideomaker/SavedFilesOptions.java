/*
 * Lists six categories of saved output as buttons and opens the matching screen for the one
 * tapped, with interstitial and native ads around that navigation. Each button stores its number
 * (1–6) in selectedOption, then checks WRITE_EXTERNAL_STORAGE. Without it, the button requests the
 * permission using its number as the request code. With it, the button shows a loaded interstitial
 * or opens SavedVideos (with a "from" extra) or SavedVideoMP3. onRequestPermissionsResult repeats
 * that branch per request code, and the interstitial's onAdClosed opens the screen named by
 * selectedOption, so that field links the click, the permission result and the ad close. onCreate
 * shows a blocking progress dialog that the interstitial's load callbacks dismiss, and it fills
 * adContainer with a native ad, falling back to NativeAdLoader when that ad fails to load.
 */
package landetix.musicvideomaker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class SavedFilesOptions extends AppCompatActivity {
    private Button musicVideoButton, videoMp3Button, videoEditorButton, reverseVideoButton, videoMergerButton, splitVideoButton;
    private ActionBar actionBar;
    private Typeface typeface;
    InterstitialAd interstitialAd;
    ProgressDialog progressDialog;
    /**
     * Button number of the last tap, 1 to 6 in the order the listeners are set in onCreate. It
     * stays 0 until a tap, and 0 matches no branch in onAdClosed, so nothing would be opened.
     */
    int selectedOption = 0;
    /**
     * Incremented on each onAdClosed() callback of the interstitial listener; a new interstitial is
     * requested only while this is at most 1.
     */
    int adClosedCount = 0;
    /**
     * Each button resets this to 0 just before calling requestPermission, and requestPermission
     * increments it whenever it sends a request.
     */
    int permissionRequestCount = 0;
    /**
     * Holds whichever native ad view finishes loading, either the SDK view from loadNativeAd or
     * the fallback layout from the NativeAdLoader listener.
     */
    private LinearLayout adContainer;
    /**
     * The fallback layout inflated in the NativeAdLoader listener, kept in a field after it is
     * added to adContainer.
     */
    private LinearLayout nativeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_files_options);

        // The font asset path comes from a string resource. The same Typeface is used for the
        // title span and for all six buttons.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        SpannableString mainTitle=new SpannableString("Saved Files");
        // The span covers the whole title, from 0 to its length. The exclusive-exclusive flag
        // leaves text inserted at either edge unstyled.
        mainTitle.setSpan(new FontType("",typeface), 0, mainTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme supplies no action bar, so this
        // screen's theme must provide one. The up arrow enabled here is handled in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mainTitle);

        // Created and configured here, but only shown at the end of onCreate, once every listener
        // is set.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        musicVideoButton = (Button) findViewById(R.id.musicvideo);
        videoMp3Button = (Button) findViewById(R.id.videomp3);
        videoEditorButton = (Button) findViewById(R.id.videoeditor);
        reverseVideoButton = (Button) findViewById(R.id.reversevideo);
        videoMergerButton = (Button) findViewById(R.id.videomerger);
        splitVideoButton = findViewById(R.id.splitvideo);

        musicVideoButton.setTypeface(typeface);
        videoMp3Button.setTypeface(typeface);
        videoEditorButton.setTypeface(typeface);
        reverseVideoButton.setTypeface(typeface);
        videoMergerButton.setTypeface(typeface);
        splitVideoButton.setTypeface(typeface);

        adContainer = findViewById(R.id.adview);
        // The load is asynchronous, so adContainer stays empty until the SDK callback or the
        // fallback loader adds a view.
        loadNativeAd();

        musicVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check, because an interstitial shown later from
                // onRequestPermissionsResult still ends in onAdClosed, which only reads this
                // field.
                selectedOption = 1;
                if (ContextCompat.checkSelfPermission(SavedFilesOptions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Resets the count so requestPermission starts from 0 on every tap that lacks
                    // the permission.
                    permissionRequestCount = 0;
                    requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else {
                    // When an interstitial exists and isLoaded() is true, the ad is shown instead of
                    // navigating. The screen is then opened from the listener's onAdClosed() callback,
                    // which reads selectedOption, so selectedOption must be set before this point.
                    if(interstitialAd!=null&&interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        // SavedVideos serves buttons 1, 3, 4, 5 and 6, which it tells apart by the
                        // "from" extra. Button 2 targets SavedVideoMP3, and every path sends
                        // "show" as false.
                        Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                        saveVideo.putExtra("show",false);
                        saveVideo.putExtra("from","musicvideo");
                        startActivity(saveVideo);
                    }
                }
            }
        });

        // Same flow as the music video button with option and request code 2. The target is
        // SavedVideoMP3, and the intent carries only the "show" extra.
        videoMp3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 2;
                if (ContextCompat.checkSelfPermission(SavedFilesOptions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequestCount = 0;
                    requestPermission(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else {
                    if(interstitialAd!=null&&interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{
                        Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideoMP3.class);
                        saveVideo.putExtra("show",false);
                        startActivity(saveVideo);
                    }
                }
            }
        });

        // Same flow with option and request code 3, opening SavedVideos with "from" set to
        // "videoeditor".
        videoEditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 3;
                if (ContextCompat.checkSelfPermission(SavedFilesOptions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequestCount = 0;
                    requestPermission(3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else{
                    if(interstitialAd!=null&&interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else {
                        Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                        saveVideo.putExtra("show", false);
                        saveVideo.putExtra("from", "videoeditor");
                        startActivity(saveVideo);
                    }
                }
            }
        });

        // Same flow with option and request code 4, opening SavedVideos with "from" set to
        // "reversevideo".
        reverseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 4;
                if (ContextCompat.checkSelfPermission(SavedFilesOptions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequestCount = 0;
                    requestPermission(4, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else{
                    if(interstitialAd!=null&&interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else {
                        Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                        saveVideo.putExtra("show", false);
                        saveVideo.putExtra("from", "reversevideo");
                        startActivity(saveVideo);
                    }
                }
            }
        });

        // Same flow with option and request code 5, opening SavedVideos with "from" set to
        // "videomerger".
        videoMergerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 5;
                if (ContextCompat.checkSelfPermission(SavedFilesOptions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequestCount = 0;
                    requestPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else{
                    if(interstitialAd!=null&&interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else {
                        Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                        saveVideo.putExtra("show", false);
                        saveVideo.putExtra("from", "videomerger");
                        startActivity(saveVideo);
                    }
                }
            }
        });

        // Same flow with option and request code 6, opening SavedVideos with "from" set to
        // "splitvideo".
        splitVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 6;
                if (ContextCompat.checkSelfPermission(SavedFilesOptions.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequestCount = 0;
                    requestPermission(6, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else{
                    if(interstitialAd!=null&&interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else {
                        Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                        saveVideo.putExtra("show", false);
                        saveVideo.putExtra("from", "splitvideo");
                        startActivity(saveVideo);
                    }
                }
            }
        });
        // The dialog cannot be cancelled, and only the interstitial listener's onAdFailedToLoad
        // and onAdLoaded() callbacks dismiss it. If neither runs, it stays on screen.
        progressDialog.show();
        // Called after progressDialog.show(), so the load callbacks that dismiss the dialog find
        // it already showing.
        loadInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The up arrow enabled in onCreate arrives as android.R.id.home. Finishing returns to
            // whatever activity is below this one on the back stack.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only delegates to the superclass; no ad or dialog state is paused here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code equals the button number (1–6). When isPermissionGranted returns false,
        // nothing happens and the user stays on this screen. The screen for each code is repeated
        // in the click handlers, here and in onAdClosed, so a target change must be made in all
        // three places.
        if (requestCode == 1) {

            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if(interstitialAd!=null&&interstitialAd.isLoaded()){
                    interstitialAd.show();
                }else {
                    Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                    saveVideo.putExtra("show", false);
                    saveVideo.putExtra("from", "musicvideo");
                    startActivity(saveVideo);
                }
            }
        }
        else if (requestCode == 2) { if (isPermissionGranted(permissions, grantResults,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if(interstitialAd!=null&&interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideoMP3.class);
                saveVideo.putExtra("show", false);
                startActivity(saveVideo);
            }
        } }
        else if (requestCode == 3) { if (isPermissionGranted(permissions, grantResults,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if(interstitialAd!=null&&interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                saveVideo.putExtra("show", false);
                saveVideo.putExtra("from", "videoeditor");
                startActivity(saveVideo);
            }
        } }
        else if (requestCode == 4) { if (isPermissionGranted(permissions, grantResults,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if(interstitialAd!=null&&interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                saveVideo.putExtra("show", false);
                saveVideo.putExtra("from", "reversevideo");
                startActivity(saveVideo);
            }
        } }
        else if (requestCode == 5) { if (isPermissionGranted(permissions, grantResults,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if(interstitialAd!=null&&interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                saveVideo.putExtra("show", false);
                saveVideo.putExtra("from", "videomerger");
                startActivity(saveVideo);
            }
        } }
        else if (requestCode == 6) { if (isPermissionGranted(permissions, grantResults,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if(interstitialAd!=null&&interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                saveVideo.putExtra("show", false);
                saveVideo.putExtra("from", "splitvideo");
                startActivity(saveVideo);
            }
        } }
    }

    /**
     * Only delegates to the superclass; no ad is reloaded on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates and loads one interstitial and attaches the listener whose callbacks dismiss the
     * progress dialog and navigate after the ad closes.
     */
    void loadInterstitialAd(){
        // A new InterstitialAd replaces any earlier one held in the field, so the isLoaded() checks in
        // the click handlers only ever see the latest instance.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest) ;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                super.c();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                try{
                    progressDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                try{
                    progressDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void e() {
                super.e();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Trace: the first close makes this 1, which is at most 1, so a reload is
                // requested. The second close makes it 2, so no reload is requested for the rest
                // of this activity instance.
                adClosedCount++;

                // Request a new interstitial only the first time
                if(adClosedCount <= 1){
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // Reloads into the same instance, so later taps can show an ad again; from the
                    // second onAdClosed() callback onward, no reload is requested.
                    interstitialAd.loadAd(adRequest);
                }


                // Navigation happens here instead of in the click handler, because the handler
                // showed the ad rather than starting the activity. The option-to-screen mapping
                // mirrors the handlers.
                if(selectedOption==1){
                    Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                    saveVideo.putExtra("show", false);
                    saveVideo.putExtra("from", "musicvideo");
                    startActivity(saveVideo);
                }else if(selectedOption==2){
                    Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideoMP3.class);
                    saveVideo.putExtra("show", false);
                    startActivity(saveVideo);
                }else if(selectedOption==3){
                    Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                    saveVideo.putExtra("show", false);
                    saveVideo.putExtra("from", "videoeditor");
                    startActivity(saveVideo);
                }else if(selectedOption==4){
                    Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                    saveVideo.putExtra("show", false);
                    saveVideo.putExtra("from", "reversevideo");
                    startActivity(saveVideo);
                }else if(selectedOption==5){
                    Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                    saveVideo.putExtra("show", false);
                    saveVideo.putExtra("from", "videomerger");
                    startActivity(saveVideo);
                }else if(selectedOption==6){
                    Intent saveVideo = new Intent(SavedFilesOptions.this, SavedVideos.class);
                    saveVideo.putExtra("show", false);
                    saveVideo.putExtra("from", "splitvideo");
                    startActivity(saveVideo);
                }

            }
        });
    }

    /**
     * Scans the parallel arrays for the first entry equal to the given permission and returns
     * whether its grant result is PERMISSION_GRANTED. It returns false when the permission is
     * absent, including the empty arrays the platform delivers when a request is interrupted. It
     * indexes grantResults with the same index as permissions, so both arrays must be the same
     * length.
     */
    public boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission){
        for (int i = 0 ; i < permissions.length;i++) {

            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

        }

        return false;
    }

    /**
     * Sends a one-permission request tagged with requestCode, whose result arrives in
     * onRequestPermissionsResult.
     */
    public void requestPermission(int requestCode, String permission){

        // After a rationale-worthy denial, ask at most twice more
        if(ActivityCompat.shouldShowRequestPermissionRationale(SavedFilesOptions.this, permission)){

            // Example: a count of 0 or 1 sends the request and increments. A count of 2 sends
            // nothing, so the tap has no visible effect.
            if(permissionRequestCount < 2){
                permissionRequestCount++;
                ActivityCompat.requestPermissions(SavedFilesOptions.this, new String[]{permission}, requestCode);
            }

        }else{

            permissionRequestCount++;
            ActivityCompat.requestPermissions(SavedFilesOptions.this, new String[]{permission}, requestCode);

        }

    }

    /**
     * Requests one unified native ad. On success it renders the ad into adContainer; on failure it
     * hands over to initAdLoader.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Inflated with a null parent, so layout attributes on the root are not applied
                // and addView gives it default parameters.
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativexmlbtad_unified, null);

                populateNativeAdView(nativeAd, unifiedNativeAdView);

                // The container gets its border colour only once an ad is ready, so it keeps its
                // layout background while empty.
                adContainer.setBackgroundColor(ContextCompat.getColor(SavedFilesOptions.this, R.color.nativeborder));
                // Clearing first keeps at most one SDK native view in the container if this
                // callback runs again.
                adContainer.removeAllViews();
                adContainer.addView(unifiedNativeAdView);

            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Fall back to the app's own native ad loader
                initAdLoader("1");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };
        // This listener only matters for failure; onAdLoaded just delegates, because rendering
        // happens in the forUnifiedNativeAd callback.
        builder.withAdListener(adListener);

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.b(2);
        builder.withNativeAdOptions(adOptionsBuilder.build());
        // The builder produces the loader and starts the request in one step; results come back
        // through the two listeners registered above.
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view first, then fills the views from the ad, and
     * binds the ad last with setNativeAd so the SDK sees populated, registered views.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setMediaView(nativeAdMedia);
        adView.setHeadlineView(nativeAdTitle);
        adView.setBodyView(nativeAdBody);
        adView.setCallToActionView(nativeAdCallToAction);
        adView.setIconView(nativeAdIcon);


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action becomes INVISIBLE and keeps its space. A missing icon
        // becomes GONE and collapses, so the layout shifts only for the icon.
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

        // Lifecycle callbacks are attached only when the ad carries video. The override only
        // delegates to the superclass.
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

    /**
     * Runs adLoader.loadAd() off the main thread. The null check covers a call before initAdLoader
     * has assigned the field, and any exception is printed rather than thrown.
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(adLoader != null)
                    adLoader.loadAd();
            }catch (Exception e){e.printStackTrace();}


            return null;
        }
    }

    /**
     * Replaced on every initAdLoader call. Read by PreloadTask on a worker thread and by the
     * listener callbacks.
     */
    NativeAdLoader adLoader;
    /**
     * Reached from the native ad failure path with type "1". The listener is attached before the
     * preload starts, so it is in place when loading begins.
     */
    void initAdLoader(String type) {
        adLoader = new NativeAdLoader(this, type);

        adLoader.setListener(new OnMediaActionListener() {
            // onMediaRenamed is the only callback of this listener with a body; the others are
            // empty.
            @Override
            public void onMediaAdded(String nativeAdsList) {
            }

            @Override
            public void onMediaShared(String localFilePath) {

            }

            @Override
            public void onMediaRenamed(String localFilePath) {
                // Runs only once the loader has adData. Any failure while inflating or binding is
                // printed and leaves the container unchanged.
                if(adLoader != null && adLoader.adData != null){
                    try {
                        LayoutInflater inflater = LayoutInflater.from(SavedFilesOptions.this);
                        // The container is passed as parent only to resolve layout parameters.
                        // attachToRoot is false, so the view is added explicitly below.
                        nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativexml, adContainer, false);

                        ImageView ad_icon = nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView ad_title = nativeAdView.findViewById(R.id.native_ad_title);
                        TextView ad_body = nativeAdView.findViewById(R.id.native_ad_body);
                        ImageView ad_media = nativeAdView.findViewById(R.id.native_ad_media);
                        ProgressBar progressBar = nativeAdView.findViewById(R.id.progress);
                        Button ad_call_to_action = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                        ad_call_to_action.setText(adLoader.adData.callToAction);
                        ad_title.setText(adLoader.adData.title);
                        ad_body.setText(adLoader.adData.body);
                        // Icon and main image are fetched by URL through the loader into the two
                        // ImageViews.
                        adLoader.loadImage(adLoader.adData.iconUrl,ad_icon);
                        adLoader.loadImage(adLoader.adData.imageUrl,ad_media);
                        // The loader takes over the call-to-action button's click handling.
                        adLoader.registerCallToAction(ad_call_to_action);

                        adContainer.setBackgroundColor(ContextCompat.getColor(SavedFilesOptions.this, R.color.nativeborder));
                        // The view is appended without removing existing children, unlike the SDK
                        // path, which clears the container first.
                        adContainer.addView(nativeAdView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMediaRemoved(String localFilePath) {

            }

            @Override
            public void onMediaChanged(String localFilePath) {

            }

            @Override
            public void onMediaOpened(String localFilePath) {

            }
        });

        // Preload
        new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
