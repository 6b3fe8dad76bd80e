/*
 * Shows the device's music as a list with a single native ad above it. onCreate sets a custom-font
 * title and the list, then starts two jobs. One is the ad request in loadAds. The other is
 * LoadSongsTask, which queries MediaStore off the main thread, fills the shared songs list and
 * hands it to AllMusicAdapter in onPostExecute. If the Google ad fails, loadNativeAd("2") creates
 * a NativeAdLoader, and LoadAdTask loads it in the background. The listener's onMediaRenamed
 * callback then builds a custom ad view from adLoader.adData. Both ad paths write into
 * adContainer, so it must be looked up before loadAds runs.
 */
package landetix.musicvideomaker;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

public class AllMusic extends AppCompatActivity {

    private Typeface typeface;
    private ActionBar actionBar;
    /**
     * Filled by LoadSongsTask and returned from it, so the adapter receives this same list object.
     */
    private ArrayList<Song> songs;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced on each loadNativeAd call and read later by both the listener and LoadAdTask, which
     * may run on different threads.
     */
    NativeAdLoader adLoader;

    /**
     * Holds whichever ad view is currently shown and is written by both ad callbacks.
     */
    private LinearLayout adContainer;

    /**
     * Requests one unified native ad. On success the container's children are replaced with the
     * filled ad view; on failure the custom loader path is used instead.
     */
    private void loadAds() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflated without a parent; it is attached to the container a few lines below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(AllMusic.this, R.color.nativeborder));
                // Clearing first makes a newly loaded ad replace the old one rather than stack
                // under it.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Fall back to the custom native ad
                loadNativeAd("2");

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
     * Last custom ad layout built by the onMediaRenamed callback.
     */
    LinearLayout customAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_music);
        // The font asset path comes from a string resource, and the typeface is used only for the
        // action bar title span.
        typeface = Typeface.createFromAsset(this.getAssets(),  getResources().getString(R.string.Muli_Regular));

        SpannableString s = new SpannableString("All Music");
        // The span covers the whole title, characters 0 to 9 of "All Music".
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
        songs = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Looked up before loadAds because the ad callbacks write into this container.
        adContainer = (LinearLayout) findViewById(R.id.adview);

        loadAds();

        // Uses the default serial executor; the loaded list is applied on the main thread in
        // onPostExecute.
        new LoadSongsTask().execute();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button just finishes this activity.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every field is copied as a string straight from the cursor. albumArtUri holds the album art
     * URI, not the audio file, and path holds the DATA file path.
     */
    public class Song
    {
        String albumId;
        String title;
        String artist;
        String path;
        String albumArtUri;
        String duration;
    }

    /**
     * Runs the MediaStore query in doInBackground and binds the result to the list in
     * onPostExecute.
     */
    private class LoadSongsTask extends AsyncTask<Void,Void, ArrayList<Song>>
    {
        @Override
        protected ArrayList<Song> doInBackground(Void... voids) {

            // Only rows flagged IS_MUSIC=1 are returned, sorted by title, with just the listed
            // columns.
            Cursor cursor = 	getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DURATION,
                    } , MediaStore.Audio.Media.IS_MUSIC + "=1", null , MediaStore.Audio.Media.TITLE);
            if(cursor != null)
            {
                // Moving to the first row before the do-while means an empty cursor adds no songs.
                if(cursor.moveToNext())
                {
                    do
                    {
                        // Each row has its own try, so a bad row is logged and skipped while later
                        // rows are still read. For example, a null album id makes Long.valueOf
                        // throw NumberFormatException.
                        try
                        {
                            Song audio = new Song();

                            audio.albumId=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                            audio.title=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            audio.artist=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            audio.path=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));

                            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), Long.valueOf(audio.albumId));
                            audio.albumArtUri=albumArtUri.toString();

                           // Duration is kept as the raw string, which MediaStore stores in
                           // milliseconds.
                           audio.duration=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));

                            songs.add(audio);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    while(cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // If the query returned a null cursor, this is still the empty list made in onCreate.
            return songs;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            super.onPostExecute(songs);
            // The adapter is set only when at least one song was read; otherwise the list has no
            // adapter at all.
            if(songs != null && songs.size()>0)
            {
                AllMusicAdapter adapter = new AllMusicAdapter(songs, AllMusic.this);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Starts the custom ad path: the loader is made, a listener is attached, and then the
     * background load begins.
     */
    void loadNativeAd(final String type)
    {
        adLoader = new NativeAdLoader(this, type);
        // Of the listener callbacks, only onMediaRenamed does any work; all the others are empty.
        adLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaRemoved(String str) {
            }

            @Override
            public void onMediaShared(String str) {
            }

            @Override
            public void onMediaRenamed(String str) {
                try {
                    if (adLoader != null) {
                        // If the loader has no adData yet, nothing is shown and the container
                        // keeps its current contents.
                        if (adLoader.adData != null) {
                            LayoutInflater inflater = LayoutInflater.from(AllMusic.this);
                            customAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                            ImageView adIconView = (ImageView) customAdView.findViewById(R.id.native_ad_icon);
                            TextView adHeadlineView = (TextView) customAdView.findViewById(R.id.native_ad_title);
                            TextView adBodyView = (TextView) customAdView.findViewById(R.id.native_ad_body);
                            Button adCallToActionView = (Button) customAdView.findViewById(R.id.native_ad_call_to_action);

                            adCallToActionView.setText(adLoader.adData.callToAction);
                            adHeadlineView.setText(adLoader.adData.title);
                            adBodyView.setText(adLoader.adData.body);
                            // The icon image is loaded by the loader itself into the view, and the
                            // button is registered with it for the call-to-action click.
                            adLoader.loadImage(adLoader.adData.iconUrl, adIconView);
                            adLoader.registerCallToAction(adCallToActionView);

                            adContainer.setBackgroundColor(ContextCompat.getColor(AllMusic.this, R.color.nativeborder));
                            // The custom view is appended without clearing the container first.
                            adContainer.addView(customAdView);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaChanged(String str) {
            }

            @Override
            public void onMediaOpened(String str) {
            }

            @Override
            public void onMediaAdded(String str) {
            }
        });

        // The thread pool executor keeps this load from waiting behind LoadSongsTask on the
        // default serial executor.
        new LoadAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



    private class LoadAdTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (adLoader != null)
                    adLoader.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Finds the asset views, registers them with the ad view, then fills each one from the ad. A
     * missing body or call to action is made INVISIBLE and keeps its space, while a missing icon
     * is set GONE and collapses.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
        // Set the ad assets.
        ImageView adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView adHeadlineView = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView adBodyView = (TextView) adView.findViewById(R.id.native_ad_body);
        Button adCallToActionView = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        adView.setHeadlineView(adHeadlineView);
        adView.setBodyView(adBodyView);
        adView.setCallToActionView(adCallToActionView);
        adView.setIconView(adIconView);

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
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }



        // Called after every asset view is registered, so the ad is bound to views that are
        // already set up.
        adView.setNativeAd(nativeAd);
    }

}
