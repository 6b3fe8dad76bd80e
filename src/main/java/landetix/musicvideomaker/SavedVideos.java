/*
 * Lists saved videos from one of five folders under external storage, chosen by the "from" intent
 * extra, newest first and with each video's length shown as text. onCreate sets up the list,
 * requests a native ad and shows a blocking progress dialog. LoadVideosTask then calls loadVideos
 * in the background. loadVideos builds a VideoEntry per file, takes the length in milliseconds
 * from readDuration, turns it into text with formatDuration, and sorts by modification time. Back
 * on the UI thread, the task dismisses the dialog and either binds a SavedVideosAdapter or shows a
 * toast.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SavedVideos extends AppCompatActivity {

    SavedVideosAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Typeface typeface;
    private ActionBar actionBar;
    /**
     * loadVideos appends to this list and may set it to null. The task then reassigns it with the
     * value loadVideos returns.
     */
    private ArrayList<VideoEntry> videos = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Keeps the last folder listing. loadVideos reassigns it only when the category matches a
     * known folder.
     */
    File[] files;
    private LinearLayout adContainer;

    /**
     * Returns the length in milliseconds as a decimal string, or "0" when the source can't be
     * read, so a failed read shows as 00:00.
     */
    private String readDuration(String path) {
        int durationInt = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(SavedVideos.this, Uri.parse(path));
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // extractMetadata returns null when the duration key is absent, and parseInt then
            // throws. The catch keeps durationInt at 0.
            durationInt = Integer.parseInt(duration);
            mmr.release();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "" + durationInt;
    }

    private void loadNativeAd() {


        // Builds a loader whose native-ad callback inflates the small ad layout, fills it through
        // populateAdView and swaps it into adContainer.
        AdLoader.Builder builder = new AdLoader.Builder(this,
                "YOUR_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {


                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(
                        SavedVideos.this, R.color.nativeborder));
                // Clearing first leaves only the newest ad in the container.
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }

        });

        // Both callbacks only call the superclass, so a failed load changes nothing on screen.
        AdListener adListener = new AdListener() {


            @Override

            public void onAdFailedToLoad(int i) {

                super.onAdFailedToLoad(i);


            }


            @Override

            public void onAdLoaded() {

                super.onAdLoaded();


            }

        };


        builder.withAdListener(adListener);


        builder.build().loadAd(new AdRequest.Builder().build());
    }


    ArrayList<VideoEntry> loadVideos(String category) {
        // Matching ignores case. Any other value leaves files as it was, which is null on first
        // use. A null category throws here, and LoadVideosTask catches it.
        if (category.equalsIgnoreCase("musicvideo")) {
            files = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Video Maker/PhotoVideos").listFiles();
        } else if (category.equalsIgnoreCase("videoeditor")) {
            files = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Video Maker/VideoEditor").listFiles();
        } else if (category.equalsIgnoreCase("reversevideo")) {
            files = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Video Maker/ReverseVideo").listFiles();
        } else if (category.equalsIgnoreCase("videomerger")) {
            files = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Video Maker/VideoMerger").listFiles();
        } else if (category.equalsIgnoreCase("splitvideo")) {
            files = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Video Maker/SplitVideo").listFiles();
        }

        // A missing or empty folder, or an unmatched category, gives null rather than an empty
        // list.
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    VideoEntry videoEntry = new VideoEntry();
                    videoEntry.path = files[i].getAbsolutePath();
                    // The string from readDuration is parsed back to milliseconds so
                    // formatDuration can split it.
                    videoEntry.duration = formatDuration(Integer.parseInt(readDuration(videoEntry.path)));
                    // lastModified is stored so the sort below compares saved values instead of
                    // reading the disk.
                    videoEntry.lastModified = files[i].lastModified();
                    videos.add(videoEntry);
                }
            }
        } else {
            videos = null;
        }

        try {
            if (videos != null && videos.size() > 0) {
                // newest videos first
                Collections.sort(videos, new Comparator<VideoEntry>() {
                    public int compare(VideoEntry f1, VideoEntry f2) {
                        // Sorts by time, newest first. An entry modified at 5000 ms goes ahead of
                        // one at 3000 ms because compare returns -1 for it.
                        if (f1.lastModified < f2.lastModified) {
                            return 1;
                        } else if (f1.lastModified > f2.lastModified) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return videos;
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and drops the leftover
     * milliseconds. For example, 3725000 gives 1 h, 2 min and 5 s, shown as "01:02:05", while
     * 65000 has no hours and gives "01:05".
     */
    String formatDuration(int duration) {
        int hours = duration / 3600000;
        int remainder = duration - 3600000 * hours;
        int minutes = remainder / 60000;
        int seconds = (remainder - 60000 * minutes) / 1000;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_videos);

        // The font asset name comes from a string resource, and the typeface styles the whole
        // title through a FontType span.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        SpannableString s = new SpannableString("Saved Videos");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adContainer = findViewById(R.id.adview);
        loadNativeAd();
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays on screen until LoadVideosTask dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        try {
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Plain execute uses AsyncTask's serial executor, so this load queues behind any other
        // serial task in the process.
        new LoadVideosTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Returning true marks the up action as handled, so the superclass is not asked.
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

    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The "from" extra selects the folder. Any exception leaves videos null, and
                // onPostExecute reports that with a toast.
                videos = loadVideos(getIntent().getStringExtra("from"));
            } catch (Exception ex) {
                ex.printStackTrace();
                videos = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The adapter is built only when at least one video was found.
            if (videos != null && videos.size() > 0) {
                adapter = new SavedVideosAdapter(videos, SavedVideos.this);
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(SavedVideos.this, "No Saved Videos", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One row of the list: the absolute path, the length text from formatDuration, and the
     * modification time in milliseconds used for sorting.
     */
    class VideoEntry {
        String path;
        String duration;
        long lastModified;
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        ImageView iconview = adView.findViewById(R.id.native_ad_icon);
        TextView headline = adView.findViewById(R.id.native_ad_title);
        TextView body = adView.findViewById(R.id.native_ad_body);
        Button callToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Asset views are registered before they are filled, so each getter below returns the view
        // found above.
        adView.setHeadlineView(headline);

        adView.setBodyView(body);

        adView.setCallToActionView(callToAction);

        adView.setIconView(iconview);


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Missing text assets become INVISIBLE and keep their layout space, while a missing icon
        // becomes GONE.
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

        // setNativeAd comes after every asset has been filled in.
        adView.setNativeAd(nativeAd);


    }

}
