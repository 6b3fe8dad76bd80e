/*
 * Lists the device's image folders from MediaStore on a background task and shows one ViewPager
 * tab per folder, each page a PhotoGridFragment that reports picks back through the
 * PhotoSelectionListener callbacks. Picks build up in selectedPhotos, whose size is shown on the
 * Next action button. Pressing Next with at least three picks either shows a loaded interstitial,
 * whose close callback then opens PhotoSelectActivity, or opens that screen directly; both routes
 * pass the list as JSON. The pick list and button label are written to saved state on recreation.
 * A native ad is fetched on a second task and inflated into a container once the loader fires its
 * onMediaRenamed callback.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class PhotoGalleryActivity extends AppCompatActivity implements PhotoSelectionListener {

    private FragmentManager fragmentManager;
    /**
     * buckets and bucketIds are filled together, so index i in both lists names the same folder:
     * bucketIds drives the duplicate check and the fragment argument, and buckets supplies the tab
     * title.
     */
    private ArrayList<BucketInfo> buckets;
    private ArrayList<String> bucketIds;
    Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Bundle savedState;
    /**
     * Holds chosen photos in the order they were picked; it is never null once onCreate has
     * finished.
     */
    private ArrayList<BucketInfo> selectedPhotos;
    private ActionBar actionBar;
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why the selection callbacks check
     * nextButton before relabelling it.
     */
    MenuItem nextMenuItem = null;
    Button nextButton = null;

    private Gson gson;
    ProgressDialog progressDialog;
    InterstitialAd interstitialAd;
    /**
     * Goes up once each time Next passes the three-photo check, whether or not an ad is shown.
     */
    int clickCount = 0;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private LinearLayout adContainer;
    NativeAdLoader nativeAdLoader;
    private LinearLayout nativeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        PreferenceManager.getDefaultSharedPreferences(this);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        regularTypeface = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.Muli_Regular));
        boldTypeface = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.Muli_Bold));

        SpannableString title = new SpannableString("Select Pics");
        // The span runs from 0 to the full length (11 characters for "Select Pics"), so the whole
        // title uses the regular face.
        title.setSpan(new FontType("",regularTypeface),0,title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);

        adContainer= (LinearLayout) findViewById(R.id.adview);

        loadNativeAd("2");

        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        // Only the pick list can be restored here; the Next label is put back later in
        // onCreateOptionsMenu from savedState, because the button does not exist yet.
        if (savedInstanceState != null){
            savedState = savedInstanceState;
            // The TypeToken carries the full generic type past erasure, so Gson builds BucketInfo
            // elements rather than generic maps.
            Type listType = new TypeToken<ArrayList<BucketInfo>>() {}.getType();
            selectedPhotos = gson.fromJson(savedInstanceState.getString("nextalbumarray",null), listType);
        }
        buckets = new ArrayList<BucketInfo>();
        bucketIds = new ArrayList<String>();
        // On a fresh start the key is absent, getString returns null and Gson yields null for null
        // input, so an empty list is created instead.
        if(selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }
        // Using the thread pool lets this folder scan run alongside LoadAdsTask rather than
        // queuing behind it on the default serial executor.
        new LoadBucketsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nextmenu,menu);
        nextMenuItem = menu.findItem(R.id.next);
        // The click is handled on the button inside the item's action view, so
        // onOptionsItemSelected never receives the Next press.
        nextButton = (Button) nextMenuItem.getActionView().findViewById(R.id.nextbutton);
        nextButton.setTypeface(regularTypeface);
        // Puts back a label such as "Next(4)" that was saved before recreation.
        if(savedState!= null){
            nextButton.setText(savedState.getString("nextButton"));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least three picks are needed: with 2 selected the toast is shown, with 3 the
                // flow continues.
                if (selectedPhotos != null && selectedPhotos.size() < 3) {
                    Toast.makeText(PhotoGalleryActivity.this, "Atleast select 3 pics", Toast.LENGTH_SHORT).show();
                } else {
                    clickCount++;
                    // When interstitialAd.isLoaded() is true, the next screen is not started here; the
                    // listener callback onAdClosed() registered in loadInterstitialAd starts it instead.
                    if(interstitialAd!= null && interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(PhotoGalleryActivity.this, PhotoSelectActivity.class);
                        // The receiving screen reads this extra as JSON and must parse it with the
                        // same list-of-BucketInfo type.
                        intent.putExtra("nextalbumarrayphotoselect", gson.toJson(selectedPhotos));
                        startActivity(intent);
                    }

                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives here as android.R.id.home and simply closes
        // this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            // Keys match the reads in onCreateOptionsMenu ("nextButton") and onCreate
            // ("nextalbumarray").
            outState.putString("nextButton",nextButton.getText().toString());
            if(selectedPhotos!= null){
                outState.putString("nextalbumarray", gson.toJson(selectedPhotos));
            }
        }
    }

    /**
     * Returns the field itself, so callers see, and can change, the same list the activity uses
     * for the Next check.
     */
    public ArrayList<BucketInfo> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * One interstitial is requested when the screen is created; the Next button shows it only if
     * isLoaded() is already true at click time.
     */
    void loadInterstitialAd() {
        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest= new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest= new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                Intent intent = new Intent(PhotoGalleryActivity.this, PhotoSelectActivity.class);
                intent.putExtra("nextalbumarrayphotoselect", gson.toJson(selectedPhotos));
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
     * The loader is created and given its listener before LoadAdsTask calls loadAd, so the
     * listener is in place when the load reports back.
     */
    void loadNativeAd(String adType) {
        nativeAdLoader = new NativeAdLoader(this,adType);
        nativeAdLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String s) {

            }

            @Override
            public void onMediaRemoved(String s) {

            }

            // This is the only callback that does work: it builds the ad view when adData is
            // present. Any exception is printed and swallowed, so an ad that fails to bind leaves
            // the container empty rather than ending the activity.
            @Override
            public void onMediaRenamed(String s) {
                try{
                    if(nativeAdLoader!= null && nativeAdLoader.adData!= null){

                        LayoutInflater inflater = LayoutInflater.from(PhotoGalleryActivity.this);
                        // Inflating with attachToRoot false takes layout params from adContainer,
                        // but the view is added by hand only after its fields are filled.
                        nativeAdView = (LinearLayout)inflater.inflate(R.layout.customnativesmallxmlbt, adContainer, false);
                        ImageView nativeAdIcon= (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle= (TextView)nativeAdView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody= (TextView)nativeAdView.findViewById(R.id.native_ad_body);
                        Button nativeAdCallToAction= (Button)nativeAdView.findViewById(R.id.native_ad_call_to_action);
                        nativeAdCallToAction.setText(nativeAdLoader.adData.callToAction);
                        nativeAdTitle.setText(nativeAdLoader.adData.title);
                        nativeAdBody.setText(nativeAdLoader.adData.body);
                        // The icon image is fetched by the loader from iconUrl instead of being
                        // set here.
                        nativeAdLoader.loadImage(nativeAdLoader.adData.iconUrl, nativeAdIcon);
                        // The loader wires the call-to-action button's click handling itself.
                        nativeAdLoader.registerCallToAction(nativeAdCallToAction);
                        adContainer.setBackgroundColor(ContextCompat.getColor(PhotoGalleryActivity.this, R.color.nativeborder));
                        adContainer.addView(nativeAdView);

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaOpened(String s) {

            }

            @Override
            public void onMediaChanged(String s) {

            }

            @Override
            public void onMediaShared(String s) {

            }
        });
        new LoadAdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPhotoDeselected(BucketInfo bucket) {
        // Matches on the data path, ignoring case, and stops after the first hit, so if the same
        // path was added twice only one copy is removed per call.
        Iterator<BucketInfo> iterator = selectedPhotos.iterator();
        while(iterator.hasNext()){
            if(iterator.next().data.equalsIgnoreCase(bucket.data)){
                iterator.remove();
                break;
            }
        }
        if(nextButton!= null){
            // The label tracks the new size, for example going from "Next(3)" to "Next(2)".
            nextButton.setText("Next" + "("+selectedPhotos.size() + ")");
        }

    }

    @Override
    public void onPhotoSelected(BucketInfo bucket) {
        // Appends without checking for an existing entry, so duplicates are possible if a fragment
        // reports the same photo twice.
        selectedPhotos.add(bucket);
        if(nextButton!= null){
            nextButton.setText("Next" + "("+selectedPhotos.size() + ")");
        }
    }

    /**
     * Called only after buckets is filled, since getCount reads buckets.size().
     */
    private void setupViewPager(ViewPager viewPager) {
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Provides one page per folder, taking the fragment's arguments from bucketIds and the tab
     * title from buckets at the same index.
     */
    class PhotoPagerAdapter extends FragmentPagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the activity as its listener directly, and the folder id and name
            // through arguments.
            PhotoGridFragment fragment = new PhotoGridFragment();
            fragment.setListener(PhotoGalleryActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("bucketid", bucketIds.get(position));
            bundle.putString("bucketname", buckets.get(position).bucketDisplayName);
            fragment.setArguments(bundle);
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return buckets.get(position).bucketDisplayName;
        }

    }

    private class LoadBucketsTask extends AsyncTask<Void, Void, ArrayList<BucketInfo>> {
        @Override
        protected ArrayList<BucketInfo> doInBackground(Void... params) {
            Cursor cursor = null;
            // Rows are single images, sorted by folder display name, so one folder usually yields
            // many rows.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ MediaStore.Images.ImageColumns.BUCKET_ID,
                            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA },
                    null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    do {
                        // Wrapping each row keeps a bad row (for example a missing column) from
                        // ending the scan; that row is just skipped.
                        try {
                            BucketInfo bucketInfo = new BucketInfo();
                            bucketInfo.bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                            bucketInfo.bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                            bucketInfo.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                            // Only the first image seen in a folder is kept. Three images in one
                            // folder give a single BucketInfo whose data is the path from the
                            // first of those rows.
                            if (!bucketIds.contains(bucketInfo.bucketId)) {
                                bucketIds.add(bucketInfo.bucketId);
                                buckets.add(bucketInfo);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Returns the same buckets field that was filled above, which is empty rather than
            // null when nothing was found or the cursor was null.
            return buckets;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Runs on the main thread before the scan; the try keeps a failure to show the
                // dialog from stopping the task.
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BucketInfo> buckets) {
            super.onPostExecute(buckets);
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // On null or empty results a toast is shown and no pager is set up; the tab strip is
            // only made visible on the success path below.
            if(buckets == null) {
                Toast.makeText(PhotoGalleryActivity.this, "No photos found", Toast.LENGTH_SHORT).show();
                return;
            }
            if(buckets.size() == 0) {
                Toast.makeText(PhotoGalleryActivity.this, "No photos found", Toast.LENGTH_SHORT).show();
                return;
            }
            fragmentManager = getSupportFragmentManager();
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);

            // Walks the TabLayout's first child, which holds the tab views, and then each tab's
            // children, making every TextView bold. This relies on the layout's internal view tree
            // rather than a public API.
            ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView)tabViewChild).setTypeface(boldTypeface);
                    }
                }
            }
            try{
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs loadAd off the main thread; its result reaches the activity only through the listener
     * set in loadNativeAd.
     */
    private class LoadAdsTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(nativeAdLoader!= null) {
                    nativeAdLoader.loadAd();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
