/*
 * Lists the device's videos from MediaStore, newest first, in a RecyclerView, shows a native ad
 * above or beside them, and opens a search screen with the loaded list. onCreate shows a
 * non-cancelable progress dialog, starts a Google native ad request, and then runs LoadVideosTask
 * on the thread-pool executor. The task fills the shared videoList field in the background, and
 * onPostExecute dismisses the dialog and attaches a VideoListAdapter. If the Google ad fails,
 * loadNativeAd switches to a NativeAdLoader, whose data is inflated into the same adContainer.
 * videoList is the state shared by the search intent and the query filter, and videoAdapter exists
 * only after the task has found at least one video.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AllVideos extends AppCompatActivity implements SearchView.OnQueryTextListener  {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private VideoListAdapter videoAdapter;

    /**
     * Filled by LoadVideosTask off the main thread and returned from it, so the adapter, the
     * search intent and onQueryTextChange all work on this same list object.
     */
    private ArrayList<VideoInfoList> videoList;

    private ActionBar actionBar;
    private Typeface typeface;

    ProgressDialog progressDialog;

    /**
     * Holder for whichever ad view loads, either the Google native ad or the custom layout filled
     * from NativeAdLoader.
     */
    private LinearLayout adContainer;
    private LinearLayout customAdView;
    /**
     * Replaced on each loadNativeAd call, and read by LoadAdTask on a background thread.
     */
    NativeAdLoader adManager;

    private void loadAds() {
        // The builder only describes the request; nothing is fetched until loadAd is called on the
        // built AdLoader below.
        AdLoader.Builder loader = new AdLoader.Builder(this, "YOUR_AD_UNIT_ID");

        loader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflated with no parent and then added to adContainer by hand, so the ad
                // layout's own root is the view that gets attached.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);

                populateNativeAdView(unifiedNativeAd, adView);

                adContainer.setBackgroundColor(ContextCompat.getColor(AllVideos.this,R.color.nativeborder));
                // Clears any earlier ad so that the container holds only the ad that has just
                // loaded.
                adContainer.removeAllViews();

                adContainer.addView(adView);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
             // On failure the code falls back to NativeAdLoader, passing "2" as its from argument.
             loadNativeAd("2");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };

        AdLoader adLoader = loader.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping the leftover
     * milliseconds, and shows hours only when there is at least one. Example: 3725000 gives h=1,
     * leaves 125000, so m=2, leaves 5000, so s=5, giving "01:02:05"; 65000 gives "01:05".
     */
    String formatDuration(int time) {
        String formatted = null;
        int h = time / (60 * 60 * 1000);
        int remainingMiliSec = time - (h * (60 * 60 * 1000));
        int m = remainingMiliSec / (60 * 1000);
        remainingMiliSec = remainingMiliSec - m * (60 * 1000);
        int s = remainingMiliSec / 1000;
        if (h > 0) {
            formatted = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            formatted = String.format("%02d:%02d", m, s);
        }


        return formatted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_videos);
        // The font asset path comes from a string resource and is applied to the action bar title
        // through a span covering the whole text.
        typeface = Typeface.createFromAsset(getAssets(),  getResources().getString(R.string.Muli_Regular));
        SpannableString s = new SpannableString("Select Video");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        recyclerView =  findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecorator = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);

        videoList = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        // A failure to show the dialog is only printed, and loading carries on.
        try {
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadAds();

        // The thread-pool executor lets this run in parallel with other AsyncTasks, such as
        // LoadAdTask, instead of queuing behind them on the default serial executor.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //respond to menu item selection
            case android.R.id.home:
                finish();
                return true;

            case R.id.search:

                Intent intent = new Intent(this, AllVideosSearch.class);
                // The caller's "from" mode, 0 if absent, is passed on unchanged so the search
                // screen can read it back.
                int mode = getIntent().getIntExtra("from", 0);
                intent.putExtra("from", mode);

                // The whole loaded list goes to AllVideosSearch in the intent. If the task has not
                // finished, this is whatever has been added so far.
                intent.putParcelableArrayListExtra("vinfoa", videoList);
                startActivity(intent);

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

    public int getFromExtra() {
        return getIntent().getIntExtra("from", 0);
    }
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // A null or empty list returns true before videoAdapter is touched.
        if (videoList == null) {
            return true;
        } else if (videoList.size() == 0) {
            return true;
        } else {
            // The match is case-insensitive and by substring, so "trip" matches "My_Trip.mp4", and
            // an empty query matches every video. The full videoList is never changed, only the
            // adapter's list.
            newText = newText.toLowerCase();
            ArrayList<VideoInfoList> newList = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                String displayName = videoList.get(i).displayName.toLowerCase();
                if (displayName.contains(newText)) {
                    newList.add(videoList.get(i));
                }
            }


            videoAdapter.updateList(newList);

            return true;


        }
    }

    /**
     * Alternative ad path used after a Google ad failure. It builds a NativeAdLoader, sets a
     * listener, and then starts LoadAdTask to fetch the ad off the main thread.
     */
    void loadNativeAd(final String from) {

        adManager = new NativeAdLoader(AllVideos.this, from);

        // Of the listener's callbacks, only onMediaRenamed does any work: it turns the loader's
        // adData into a view.
        adManager.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaChanged(String mediaPath) {

            }
            @Override
            public void onMediaRenamed(String mediaPath) {

                try {

                    // Nothing is shown until the loader has ad data. Any exception while filling
                    // the view is printed and the container is left as it was.
                    if (adManager != null && adManager.adData != null) {

                        LayoutInflater inflater = LayoutInflater.from(AllVideos.this);

                        // Inflated against adContainer for layout params without attaching; the
                        // view is added to adContainer once its fields are set.
                        customAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);

                        ImageView icon = (ImageView) customAdView.findViewById(R.id.native_ad_icon);
                        TextView headline = (TextView) customAdView.findViewById(R.id.native_ad_title);
                        TextView body = (TextView) customAdView.findViewById(R.id.native_ad_body);
                        Button calltoaction = (Button) customAdView.findViewById(R.id.native_ad_call_to_action);


                        calltoaction.setText(adManager.adData.callToAction);
                        headline.setText(adManager.adData.title);
                        body.setText(adManager.adData.body);
                        // The icon image and the click handling for the call-to-action button are
                        // both handed to the loader.
                        adManager.loadImage(adManager.adData.iconUrl, icon);
                        adManager.registerCallToAction(calltoaction);

                        adContainer.setBackgroundColor(ContextCompat.getColor(AllVideos.this, R.color.nativeborder));


                        adContainer.addView(customAdView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMediaShared(String mediaPath) {

            }

            @Override
            public void onMediaOpened(String mediaPath) {

            }

            @Override
            public void onMediaRemoved(String mediaPath) {

            }

            @Override
            public void onMediaAdded(String mediaPath) {

            }
        });
        new LoadAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls adManager.loadAd on a pool thread. A null adManager is skipped, and exceptions are
     * printed.
     */
    private class LoadAdTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (adManager != null) {
                    adManager.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Binds each asset view to the UnifiedNativeAdView and fills it from the ad, hiding the assets
     * the ad lacks.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {


        ImageView icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView headline = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
        Button calltoaction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Registering the asset views tells the ad view which child views are the headline, body,
        // call to action and icon.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(calltoaction);
        adView.setIconView(icon);



        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made INVISIBLE, so it keeps its space, while a
        // missing icon is GONE and collapses.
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
            ((Button) adView.getCallToActionView())
                    .setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // Called after every asset view has been set and filled, so that the ad object is attached
        // to a complete view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Queries MediaStore for external videos and builds one VideoInfoList per row, with formatted
     * size and duration.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoInfoList> > {

        @Override
        protected ArrayList<VideoInfoList> doInBackground(Void... voids) {

            try {
                Uri uri;
                Cursor cursor;
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                String[] projection = {MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.DURATION,MediaStore.Video.VideoColumns.ALBUM,
                        MediaStore.Video.VideoColumns.DESCRIPTION
                };

                // DATE_ADDED descending puts the newest videos first.
                final String orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
                cursor = getContentResolver().query(uri, projection, null, null, orderBy);
                // An empty or null cursor skips the loop, and the list is returned empty, which
                // leads to the "No videos found" toast.
                if (cursor != null && cursor.moveToFirst()) {

                    do {


                        // Per-row try: a row that throws, for example when size or duration is
                        // null or not a number, is skipped and the loop goes on to the next row.
                        try {
                            VideoInfoList videoInfo = new VideoInfoList();
                            videoInfo.id = cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                            videoInfo.data = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                            videoInfo.displayName = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                            videoInfo.title = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

                            videoInfo.description = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));


                            videoInfo.size = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                            // The raw byte count string is parsed and formatted. For example,
                            // "1536" becomes "1.5 kB".
                            videoInfo.sizeO = formatFileSize(Long.valueOf(videoInfo.size));

                            videoInfo.duration = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                            // The duration string is read as milliseconds. For example, "65000"
                            // becomes "01:05".
                            videoInfo.time = formatDuration(Integer.valueOf(videoInfo.duration));

                            videoInfo.album = cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));

                            videoList.add(videoInfo);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());

                }


                if (cursor != null) {
                    // The cursor is closed once every row has been read.
                    cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return videoList;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoInfoList> videoInfos) {
            super.onPostExecute(videoInfos);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A null or empty result shows a toast instead of an adapter, so videoAdapter
                // stays null.
                if (videoInfos != null && videoInfos.size() > 0) {

                    videoAdapter = new VideoListAdapter(videoInfos,AllVideos.this);
                    recyclerView.setAdapter(videoAdapter);

                } else {
                    Toast.makeText(AllVideos.this, "No videos found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Formats a byte count using binary units.
    String formatFileSize(long size) {
        // Zero and negative sizes return "0" without a unit, which also avoids log10 of a
        // non-positive number.
        if (size <= 0)
            return String.format("0");
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // The unit index is the floor of log base 1024 of the size. For example, 500 gives 0.897,
        // so index 0 and "500 B"; 1536 gives 1.058, so index 1, and 1536/1024 gives "1.5 kB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
