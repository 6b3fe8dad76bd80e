/*
 * Lists the files in the VideoMP3 folder under external storage, newest first, and plays or
 * deletes a file when a started screen returns a result. onCreate sets up the list and a blocking
 * progress dialog, then starts LoadFilesTask. That task fills savedFiles through loadFiles off the
 * UI thread, then back on the UI thread dismisses the dialog and either binds a SavedMp3Adapter or
 * shows a toast. onActivityResult works on that same savedFiles list and the player field, and
 * onPause stops and releases the player. A native ad is requested into the adview container
 * alongside the file scan.
 */
package landetix.musicvideomaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SavedVideoMP3 extends AppCompatActivity {

    /**
     * Holds absolute file paths. loadFiles appends to it and may replace it with null, and the
     * adapter is built from this same list, so a removal here followed by notifyDataSetChanged
     * updates the rows.
     */
    private ArrayList<String> savedFiles = new ArrayList<>();
    SavedMp3Adapter adapter;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    Typeface typeface;
    ActionBar actionBar;
    File[] files;
    /**
     * A new player is created for each play request and released in onPause, which sets this back
     * to null.
     */
    MediaPlayer player;
    ProgressDialog progressDialog;
    private LinearLayout adContainer;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 is handled. The extra "id" then picks the action, 1 to play and 3 to
        // delete; it defaults to 0, so a missing extra does nothing.
        if (resultCode == 1) {
            if (data != null) {
                // id 1: play the chosen file
                if (data.getIntExtra("id", 0) == 1) {
                    try {
                        // The "displayname" extra is used as a file path. Any failure from a bad
                        // path or an unplayable file is caught below and only printed.
                        String path = data.getStringExtra("displayname");
                        player = new MediaPlayer();
                        try {
                            if (player.isPlaying())
                                player.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // prepare runs synchronously on the UI thread before start, so playback
                        // begins only once the data source is ready.
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(getApplicationContext(), Uri.fromFile(new File(path)));
                        player.prepare();
                        player.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // id 3: delete the file and drop it from the list
                if (data.getIntExtra("id", 0) == 3) {
                    try {
                        File file = new File(data.getStringExtra("filepath"));
                        // A file that stays on the disk keeps its row, and the error is shown.
                        if (!file.delete()) {
                            throw new IOException("cannot delete " + file);
                        }
                        // Removes every entry equal to the deleted path, so duplicates go too.
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        Iterator<String> i = savedFiles.iterator();
                        while (i.hasNext()) {
                            String path = i.next();
                            if (path.equals(data.getStringExtra("filepath"))) {
                                i.remove();
                            }
                        }

                        // The rows change only once the adapter is notified. onActivityResult runs
                        // on the UI thread, so the Runnable runs right away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });


                        Toast.makeText(this, "MP3 File Deleted Successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        // Also reached when the "filepath" extra is missing, because new
                        // File(null) throws before the list is touched.
                        ex.printStackTrace();
                        Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_video_mp3);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        // Loads the font from assets and applies it through a FontType span across the whole title
        // text.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("Saved MP3");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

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
        // Not cancelable, so the screen stays blocked until LoadFilesTask dismisses the dialog in
        // onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        try {
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Runs on the thread pool executor, so the scan does not wait behind tasks queued on
        // AsyncTask's serial executor.
        new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation closes the screen, and the item still goes on to the superclass, whose
            // result is returned.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The try keeps a failing stop or release from breaking the pause. Clearing player means
        // the next play request builds a fresh instance.
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Writes the shared savedFiles field from the background thread. Any exception,
                // including one from a missing folder, ends in null, so onPostExecute shows the
                // empty toast.
                savedFiles = loadFiles();
            } catch (Exception ex) {
                ex.printStackTrace();
                savedFiles = null;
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


            // A null or empty list shows a toast and leaves the RecyclerView without an adapter.
            if (savedFiles != null && savedFiles.size() > 0) {
                adapter = new SavedMp3Adapter(savedFiles, SavedVideoMP3.this);
                recyclerView.setAdapter(adapter);
            } else {
                Toast.makeText(SavedVideoMP3.this, "No Saved Files", Toast.LENGTH_SHORT).show();
            }
        }
    }


    ArrayList<String> loadFiles() {
        // listFiles returns null when the folder does not exist. The length check below then
        // throws, and LoadFilesTask catches that.
        files = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Video Maker/VideoMP3").listFiles();

        if (files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                // Subfolders are skipped, so only plain files become rows.
                if (!files[i].isDirectory()) {
                    savedFiles.add(files[i].getAbsolutePath());
                }
            }
        } else {
            // An empty folder yields null rather than an empty list, and the caller treats both
            // the same way.
            savedFiles = null;
        }

        try {
            if (savedFiles != null && savedFiles.size() > 0) {
                // newest files first
                Collections.sort(savedFiles, new Comparator<String>() {
                    public int compare(String f1, String f2) {
                        // A larger lastModified sorts first. With f1 at 1000 ms and f2 at 2000 ms
                        // this returns 1, which places f2 ahead. Each comparison reads the times
                        // from disk again.
                        if (new File(f1).lastModified() < new File(f2).lastModified()) {
                            return 1;
                        } else if (new File(f1).lastModified() > new File(f2).lastModified()) {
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

        return savedFiles;
    }

    private void loadNativeAd() {


        // Builds a loader whose native-ad callback inflates the small ad layout, fills it and
        // swaps it into adContainer.
        AdLoader.Builder builder = new AdLoader.Builder(this,
                "YOUR_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {


                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(
                        SavedVideoMP3.this, R.color.nativeborder));
                // Clearing first keeps only the latest ad in the container.
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }

        });

        // Both callbacks only defer to the superclass, so a failed load leaves adContainer as it
        // was.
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

        // Each asset view is registered on the ad view first, so the getters below return these
        // same views.
        adView.setHeadlineView(headline);

        adView.setBodyView(body);

        adView.setCallToActionView(callToAction);

        adView.setIconView(iconview);


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made INVISIBLE and keeps its space, while a missing
        // icon is made GONE and collapses.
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

        // The ad is handed to the view last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);


    }

}
