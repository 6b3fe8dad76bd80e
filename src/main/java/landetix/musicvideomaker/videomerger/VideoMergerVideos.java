/*
 * Lets the user pick videos from the device's media store in a three-column grid and passes the
 * chosen list, as JSON, to VideosSelectActivity. onCreate sets up the title, grid, ad slots and
 * progress dialog, restores any saved selection, then starts LoadVideosTask, which queries
 * MediaStore off the main thread and installs a VideoPickAdapter when it finishes. addVideo and
 * removeVideo keep selectedVideos and the Next button label in step, and onSaveInstanceState
 * writes both back, along with the adapter's selected positions, under the keys that onCreate and
 * onCreateOptionsMenu read. The Next button refuses fewer than two videos; otherwise it either
 * shows a loaded interstitial, whose close handler then navigates, or navigates directly. A native
 * ad fills adContainer, and a second loader takes over when the first request fails.
 */
package landetix.musicvideomaker.videomerger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseBooleanArray;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import landetix.musicvideomaker.FontType;
import landetix.musicvideomaker.NativeAdLoader;
import landetix.musicvideomaker.OnMediaActionListener;
import landetix.musicvideomaker.R;
import landetix.musicvideomaker.SpacingItemDecoration;

public class VideoMergerVideos extends AppCompatActivity {

    InterstitialAd interstitialAd;
    int clickCount = 0;
    NativeAdLoader adManager;

    ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ArrayList<VideoInfo> allVideos;
    /**
     * The user's picks in the order they were added, serialized with Gson both for the next
     * activity and for saved state.
     */
    private ArrayList<VideoInfo> selectedVideos;
    private VideoPickAdapter adapter;
    /**
     * Grid positions marked as selected. They are restored from saved state and handed to the
     * adapter so that it starts with the previous selection.
     */
    SparseBooleanArray selectedPositions;
    MenuItem nextMenuItem = null;
    Button nextButton = null;
    private LinearLayout adContainer;
    /**
     * Kept so that onCreateOptionsMenu, which runs after onCreate, can still read the saved Next
     * label.
     */
    private Bundle savedState;
    private ActionBar actionBar;
    private Typeface typeface;
    private Gson gson;
    private LinearLayout nativeAdView;

    /**
     * Requests one unified native ad. On success the ad layout is inflated, filled by
     * populateAdView and swapped into adContainer; on failure the code falls back to
     * loadAdManager.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this,
                "YOUR_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override

            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideoMergerVideos.this, R.color.nativeborder));
                // Clearing first means a repeated load replaces the previous ad instead of
                // stacking a second one below it.
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }
        });

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {

            @Override

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Fall back to the secondary native ad source
                loadAdManager("2");

            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });


        com.google.android.gms.ads.AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Appends without checking for duplicates and refreshes the label from the list size, so a
     * third pick reads "Next(3)". Before the menu is built, nextButton is null and only the list
     * changes.
     */
    public void addVideo(VideoInfo selectedVideo) {
        selectedVideos.add(selectedVideo);
        if (nextButton != null) {
            nextButton.setText("Next(" + selectedVideos.size() + ")");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_merger_videos);
        // The asset font named by the string resource, used for both the title span and the Next
        // button.
        this.typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        SpannableString s = new SpannableString("Select Videos");
        s.setSpan(new FontType("", this.typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle(s);
        this.recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        this.layoutManager = new GridLayoutManager(this, 3);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(1));
        this.allVideos = new ArrayList<>();
        this.gson = new Gson();
        this.adContainer = (LinearLayout) findViewById(R.id.adview);

        loadNativeAd();

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage("Loading...");
        // Gson returns null for a missing key's null string, and the check below then replaces
        // that null with an empty list.
        if (savedInstanceState != null) {
            this.savedState = savedInstanceState;
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<VideoInfo>>() {
            }.getType();
            this.selectedVideos = this.gson.fromJson(savedInstanceState.getString("nextalbumarray", null), type);
        }
        if (this.selectedVideos == null) {
            this.selectedVideos = new ArrayList<>();
        }
        // Positions are restored only when the key was written, which needs an adapter at save
        // time; otherwise the selection starts empty.
        if (savedInstanceState == null || savedInstanceState.getString("sparseboolean") == null) {
            this.selectedPositions = new SparseBooleanArray();
        } else {
            Type type = new com.google.gson.reflect.TypeToken<SparseBooleanArray>() {
            }.getType();
            this.selectedPositions = this.gson.fromJson(savedInstanceState.getString("sparseboolean", null), type);
        }
        loadInterstitialAd();

        // Running on the thread pool executor lets the query proceed without queuing behind other
        // AsyncTasks on the default serial executor.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nextmenu, menu);
        this.nextMenuItem = menu.findItem(R.id.next);
        // The Next button is the action view inside the menu item, so it only exists once this
        // method has run.
        this.nextButton = (Button) this.nextMenuItem.getActionView().findViewById(R.id.nextbutton);
        this.nextButton.setTypeface(this.typeface);
        // The menu is built after onCreate, so the saved label is applied here rather than in
        // onCreate. A state saved before the menu was built has no label; the count stands in.
        if (this.savedState != null) {
            this.nextButton.setText(this.savedState.getString("nextButton", "Next(" + this.selectedVideos.size() + ")"));
        }
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With, for example, one video selected, only the toast appears and nothing else
                // happens.
                if (VideoMergerVideos.this.selectedVideos != null && selectedVideos.size() < 2) {
                    Toast.makeText(VideoMergerVideos.this, "Select atleast 2 videos", Toast.LENGTH_SHORT).show();
                    return;
                }

                VideoMergerVideos.this.clickCount++;

                // When the ad is shown, navigation is left to onAdClosed in loadInterstitialAd.
                // Both paths send the same JSON under the same extra key.
                if (VideoMergerVideos.this.interstitialAd != null && VideoMergerVideos.this.interstitialAd.isLoaded()) {
                    VideoMergerVideos.this.interstitialAd.show();
                } else {

                    Intent intent = new Intent(VideoMergerVideos.this, VideosSelectActivity.class);
                    intent.putExtra("nextalbumarrayphotoselect", VideoMergerVideos.this.gson.toJson(VideoMergerVideos.this.selectedVideos));
                    VideoMergerVideos.this.startActivity(intent);
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The keys written here match those read in onCreate and onCreateOptionsMenu.
     */
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // The button exists only once the options menu has been built.
            if (this.nextButton != null) {
                bundle.putString("nextButton", this.nextButton.getText().toString());
            }
            if (this.selectedVideos != null) {
                bundle.putString("nextalbumarray", this.gson.toJson(this.selectedVideos));
            }
        }
        // Positions are taken from the adapter rather than the field, so they reflect its current
        // selection. No adapter exists when no videos were found or loading has not finished, and
        // then the key is left out.
        if (bundle != null && this.adapter != null && this.adapter.getSelectedPositions() != null) {
            bundle.putString("sparseboolean", this.gson.toJson(this.adapter.getSelectedPositions()));
        }
    }

    private class NativeAdLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * adManager is set only by loadAdManager. Any exception from loadAd is printed and not
         * passed on.
         */
        protected Void doInBackground(Void... params) {
            try {
                if (VideoMergerVideos.this.adManager != null) {
                    VideoMergerVideos.this.adManager.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Matches by file path ignoring case rather than by object identity, so an entry restored from
     * JSON still matches the same path from a fresh query. Only the first match is removed. If
     * nothing matches, the list is unchanged but the label is still refreshed.
     */
    public void removeVideo(VideoInfo selectedVideo) {
        Iterator<VideoInfo> it = selectedVideos.iterator();
        while (it.hasNext()) {
            if (it.next().data.equalsIgnoreCase(selectedVideo.data)) {
                it.remove();
                break;
            }
        }


        if (nextButton != null) {
            nextButton.setText("Next(" + selectedVideos.size() + ")");
        }
    }

    public ArrayList<VideoInfo> getSelectedVideos() {
        return this.selectedVideos;
    }

    /**
     * digitGroups is the integer part of log base 1024. For example, 1,572,864 bytes gives about
     * 2.06, so 2, and then 1,572,864 / 1024² = 1.5, which becomes "1.5 MB". A value of 500 gives
     * group 0, "500 B". Zero or negative sizes return "0" with no unit.
     */
    String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Splits milliseconds into truncated hours, minutes and seconds. For example, 3,725,000 gives
     * 1 hour, a remainder of 125,000, which is 2 minutes and 5 seconds, so "01:02:05". 95,000 has
     * no hours and gives "01:35".
     */
    String formatDuration(int duration) {
        int hours = duration / (1000 * 60 * 60);
        int minutes = (duration - hours * (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((duration - hours * (1000 * 60 * 60)) - minutes * (1000 * 60)) / 1000;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoInfo>> {

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                VideoMergerVideos.this.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected ArrayList<VideoInfo> doInBackground(Void... params) {
            try {
                // "_data" is the file path that removeVideo later uses as a video's identity.
                String[] projection = new String[]{"_id", "_data", "_display_name", "title", "_size", "duration", "album", "description"};
                Cursor cursor = VideoMergerVideos.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, "date_added DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // The inner catch skips only the current row. For example, a null size or
                        // duration makes parseLong or parseInt throw, and that video is left out
                        // while the loop continues.
                        try {
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            videoInfo.data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            videoInfo.displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                            videoInfo.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                            videoInfo.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                            videoInfo.size = cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                            // The raw byte count is kept as a string, with the readable form
                            // stored alongside it.
                            videoInfo.sizeO = VideoMergerVideos.this.formatFileSize(Long.parseLong(videoInfo.size));
                            videoInfo.duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
                            videoInfo.time = VideoMergerVideos.this.formatDuration(Integer.parseInt(videoInfo.duration));
                            videoInfo.album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                            VideoMergerVideos.this.allVideos.add(videoInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Returns the shared field even if the query threw, so onPostExecute sees whatever
            // rows were collected before the failure.
            return VideoMergerVideos.this.allVideos;
        }

        /**
         * Runs on the main thread and dismisses the dialog first. An empty result shows a toast
         * and leaves adapter null, which also makes onSaveInstanceState skip the positions.
         */
        protected void onPostExecute(ArrayList<VideoInfo> allVideos) {
            super.onPostExecute(allVideos);
            try {
                VideoMergerVideos.this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (allVideos == null || allVideos.size() <= 0) {
                    Toast.makeText(VideoMergerVideos.this, "No videos found", Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoMergerVideos.this.adapter = new VideoPickAdapter(allVideos, VideoMergerVideos.this);
                // The restored positions are passed in before the adapter is attached, so the
                // first bind already reflects them.
                VideoMergerVideos.this.adapter.setSelectedPositions(VideoMergerVideos.this.selectedPositions);
                VideoMergerVideos.this.recyclerView.setAdapter(VideoMergerVideos.this.adapter);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Creates the interstitial and starts loading it once, in onCreate. The Next button shows it
     * only if it has finished loading.
     */
    void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            // Reloading here lets a later Next press show a fresh ad. The selection is serialized
            // at close time, so it matches the list as it is at that moment.
            public void onAdClosed() {
                super.onAdClosed();

                // Reload the interstitial and continue to the next screen
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                Intent intent = new Intent(VideoMergerVideos.this, VideosSelectActivity.class);
                intent.putExtra("nextalbumarrayphotoselect", gson.toJson(selectedVideos));
                startActivity(intent);

            }

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            public void c() {
                super.c();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }

            public void e() {
                super.e();
            }
        });
    }

    /**
     * Fallback native ad path, called with "2" when the first native request fails. The listener
     * is attached before loadAd() runs on the background task.
     */
    void loadAdManager(String network) {
        // A new loader is created on every call, and the listener is attached before the
        // background task starts loading.
        adManager = new NativeAdLoader(this, network);
        adManager.setListener(new OnMediaActionListener() {

            public void onMediaAdded(String flag) {


            }

            public void onMediaRemoved(String flag) {

            }

            // The only listener callback that does any work: once adData is present, it builds the
            // fallback ad view from that data.
            public void onMediaRenamed(String flag) {

                try {

                    if (adManager != null && adManager.adData != null) {

                        LayoutInflater inflater = LayoutInflater.from(VideoMergerVideos.this);
                        // The view is inflated with adContainer as its layout parent but not
                        // attached; it is added to the container below.
                        nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                        ImageView icon = nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView ad_headline = nativeAdView.findViewById(R.id.native_ad_title);
                        TextView ad_text = nativeAdView.findViewById(R.id.native_ad_body);
                        Button ad_call_to_action = nativeAdView.findViewById(R.id.native_ad_call_to_action);


                        ad_call_to_action.setText(adManager.adData.callToAction);
                        ad_headline.setText(adManager.adData.title);
                        ad_text.setText(adManager.adData.body);
                        // The loader is given the icon URL with its target view, and also the
                        // call-to-action button.
                        adManager.loadImage(adManager.adData.iconUrl, icon);
                        adManager.registerCallToAction(ad_call_to_action);

                        adContainer.setBackgroundColor(ContextCompat.getColor(VideoMergerVideos.this, R.color.nativeborder));
                        adContainer.addView(nativeAdView);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onMediaShared(String flag) {
            }

            public void onMediaChanged(String flag) {

            }

            public void onMediaOpened(String flag) {

            }
        });

        new NativeAdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * First registers each child view with the UnifiedNativeAdView as its headline, body, action
     * or icon, then fills it from the ad. A null body or call to action becomes INVISIBLE, which
     * keeps its space; a null icon becomes GONE, which collapses it.
     */
    private void populateAdView(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {

        ImageView icon = adView.findViewById(R.id.native_ad_icon);
        TextView tvHeadline = adView.findViewById(R.id.native_ad_title);
        TextView tvBody = adView.findViewById(R.id.native_ad_body);
        Button btCall = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(tvHeadline);
        adView.setBodyView(tvBody);
        adView.setCallToActionView(btCall);
        adView.setIconView(icon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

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

        // Called after every asset is set, so the ad is bound to a fully populated view.
        adView.setNativeAd(nativeAd);


    }
}
