/*
 * Screen where the user reviews the videos picked earlier, drags them into order, removes any with
 * the close button, then sends the ordered file paths to PreviewVideoMerger. The list arrives as
 * JSON in the launching intent, or from the saved-state bundle after recreation. The same
 * ArrayList is shared with SelectedVideoAdapter, so onMove and onItemRemoved edit it directly and
 * then notify the adapter. The Next button in the action bar shows the current count, and its
 * label is restored from saved state. A native ad is requested through the Google Mobile Ads
 * loader, falling back to NativeAdLoader if that request fails.
 */
package landetix.musicvideomaker.videomerger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import landetix.musicvideomaker.FontType;
import landetix.musicvideomaker.NativeAdLoader;
import landetix.musicvideomaker.OnItemRemovedListener;
import landetix.musicvideomaker.OnMediaActionListener;
import landetix.musicvideomaker.R;
import landetix.musicvideomaker.SpacingItemDecoration;

public class VideosSelectActivity extends AppCompatActivity implements OnItemRemovedListener {
    protected RecyclerView recyclerView;
    private SelectedVideoAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Gson gson;
    private Typeface typeface;
    private ActionBar actionBar;
    /**
     * Kept from onCreate so that onCreateOptionsMenu, which runs later, can restore the Next
     * label.
     */
    private Bundle savedState;
    /**
     * The order of this list is the merge order passed on by the Next button.
     */
    private ArrayList<VideoInfo> selectedVideos;
    MenuItem nextMenuItem = null;
    Button nextButton = null;
    int clickCount = 0;
    NativeAdLoader adLoader;
    private LinearLayout nativeAdView, adContainer;


    /**
     * Drag-to-reorder helper; it is attached to the RecyclerView at the end of onCreate, after the
     * adapter exists, since onMove notifies the adapter.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
            new ItemTouchHelper.Callback() {

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {


                    // Moves one item by swapping neighbours step by step, so the items between
                    // shift by one to match notifyItemMoved; for example, moving A from 0 to 2 in
                    // [A,B,C] swaps 0,1 then 1,2, giving [B,A,C] then [B,C,A].
                    if (viewHolder.getAdapterPosition() < target.getAdapterPosition()) {
                        for (int i = viewHolder.getAdapterPosition(); i < target.getAdapterPosition(); i++) {
                            Collections.swap(selectedVideos, i, i + 1);
                        }
                    } else {
                        for (int i = viewHolder.getAdapterPosition(); i > target.getAdapterPosition(); i--) {
                            Collections.swap(selectedVideos, i, i - 1);
                        }
                    }

                    adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;

                }

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // dragging in all four directions, no swiping
                    return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);

                }

                // Left empty because the flags set no swipe directions, so swipes never reach it.
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }
            });


    @Override
    public void onBackPressed() {
        // A back press goes through the same confirmation as the home arrow instead of closing at
        // once.
        showExitDialog();
    }

    private void showExitDialog() {

        SpannableString message = new SpannableString("Your changes will be removed. Are you sure want to go back?");

        SpannableString positive = new SpannableString("Yes");
        SpannableString negative = new SpannableString("No");
        // Spans give the message and both button labels the activity's typeface.
        message.setSpan(new FontType("", typeface), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        positive.setSpan(new FontType("", typeface), 0, positive.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        negative.setSpan(new FontType("", typeface), 0, negative.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose: Yes finishes the activity, while No only
        // dismisses the dialog because its listener is null.
        builder.setCancelable(false);

        builder.setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setNegativeButton(negative, null)
                .show();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_select);


        // Loaded once and reused for the title, the dialog spans and the Next button; the asset
        // path comes from a string resource.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));

        SpannableString s = new SpannableString("Selected Videos");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
        //building our json parser
        gson = new Gson();


        recyclerView = findViewById(R.id.my_recycler_view);
        // Three-column grid; SpacingItemDecoration adds the gaps between cells.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1));

        adContainer = findViewById(R.id.adview);
        loadNativeAd();

        // After recreation the list comes from the JSON saved in onSaveInstanceState; the
        // launching intent's JSON is parsed only if that yields null.
        if (savedInstanceState != null) {
            savedState = savedInstanceState;

            // The TypeToken carries the generic ArrayList<VideoInfo> type, which Gson needs to
            // build VideoInfo elements instead of generic maps.
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<VideoInfo>>() {
            }.getType();
            selectedVideos = gson.fromJson(savedInstanceState.getString("nextalbumarray", null), type);

        }

        if (selectedVideos == null) {

            Type type = new com.google.gson.reflect.TypeToken<ArrayList<VideoInfo>>() {
            }.getType();
            selectedVideos = gson.fromJson(getIntent().getStringExtra("nextalbumarrayphotoselect"), type);

        }

        // The adapter gets the same list object, and this activity as its OnItemRemovedListener
        // for close taps.
        adapter = new SelectedVideoAdapter(selectedVideos, VideosSelectActivity.this);

        recyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        Toast.makeText(this, "Long press for reorder", Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nextmenu, menu);

        nextMenuItem = menu.findItem(R.id.next);
        View v = nextMenuItem.getActionView();
        // The Next entry uses a custom action view, so its button is found inside that view and
        // handled directly rather than through onOptionsItemSelected.
        nextButton = v.findViewById(R.id.nextbutton);

        nextButton.setTypeface(typeface);


        // On recreation the label saved in onSaveInstanceState is reused; otherwise the label
        // shows the count, so three videos give Next(3).
        if (savedState != null) {
            nextButton.setText(savedState.getString("nextButton"));
        } else if (selectedVideos != null && selectedVideos.size() >= 0 && nextButton != null) {

            nextButton.setText("Next(" + selectedVideos.size() + ")");
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Merging needs at least two videos; with one left, the toast shows and nothing
                // starts.
                if (selectedVideos != null && selectedVideos.size() < 2) {
                    Toast.makeText(VideosSelectActivity.this, "Minimum 2 videos required", Toast.LENGTH_SHORT).show();
                    return;
                }
                clickCount++;
                // The data paths are copied in list order, so the drag order becomes the order of
                // the path array sent to PreviewVideoMerger.
                String[] videos = new String[selectedVideos.size()];
                for (int i = 0; i < selectedVideos.size(); i++) {
                    videos[i] = selectedVideos.get(i).data;
                }

                Intent intent = new Intent(VideosSelectActivity.this, PreviewVideoMerger.class);
                intent.putExtra("path", videos);
                startActivity(intent);


            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            showExitDialog();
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
        if (outState != null) {
            // The label is saved as shown, count included, and is restored in onCreateOptionsMenu.
            outState.putString("nextButton", nextButton.getText().toString());

            if (selectedVideos != null) {

                // Stored as JSON under the key that onCreate reads first, so removals and drag
                // order survive recreation.
                outState.putString("nextalbumarray", gson.toJson(selectedVideos));



            }


        }

    }

    @Override
    public void onItemRemoved(int position) {

        // Walks the list to the given index and removes that one element; a NO_POSITION value of
        // -1 matches no index, so nothing is removed.
        int i = 0;
        Iterator<VideoInfo> iter = selectedVideos.iterator();
        while (iter.hasNext()) {
            iter.next();
            if (i == position) {
                iter.remove();

                break;
            }
            i++;
        }

        // A full refresh rebinds every cell, so the later items show their shifted positions.
        adapter.notifyDataSetChanged();

        // nextButton stays null until the menu is created, so the count is updated only once the
        // button exists.
        if (nextButton != null) {
            nextButton.setText("Next(" + selectedVideos.size() + ")");

        }


    }
    /**
     * Fallback ad path used when the Google Mobile Ads request fails; the listener is set before
     * the background load starts, so it is in place when the loader calls it.
     */
    void showNativeAd(String id) {


        adLoader = new NativeAdLoader(this, id);
        adLoader.setListener(new OnMediaActionListener(){

            @Override
            public void onMediaRenamed(String s) {
                try {


                    // Only onMediaRenamed acts, and it builds the view only when the loader holds
                    // ad data; any failure while filling the view is printed and ignored.
                    if (adLoader != null && adLoader.adData != null) {

                        LayoutInflater inflater = LayoutInflater.from(VideosSelectActivity.this);

                        nativeAdView = (LinearLayout)
                                inflater.inflate(R.layout.customnativesmallxml, adContainer, false);


                        ImageView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                        nativeAdCallToAction.setText(adLoader.adData.callToAction);

                        nativeAdTitle.setText(adLoader.adData.title);
                        nativeAdBody.setText(adLoader.adData.body);

                        // The icon is fetched from its URL by the loader, which is also given the
                        // call-to-action button.
                        adLoader.loadImage(adLoader.adData.iconUrl, nativeAdIcon);
                        adLoader.registerCallToAction(nativeAdCallToAction);

                        adContainer.setBackgroundColor(ContextCompat.getColor(VideosSelectActivity.this, R.color.nativeborder));

                        adContainer.addView(nativeAdView);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onMediaAdded(String s) {

            }

            @Override
            public void onMediaRemoved(String s) {

            }

            @Override
            public void onMediaShared(String s) {

            }

            @Override
            public void onMediaOpened(String s) {

            }

            @Override
            public void onMediaChanged(String s) {

            }
        });

        // loadAd() runs on the thread pool, off the main thread. The view work happens in the
        // listener above.
        new NativeAdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }
    /**
     * Runs adLoader.loadAd off the main thread; errors are printed, and the task returns nothing.
     */
    private class NativeAdLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if (adLoader != null) {
                    adLoader.loadAd();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }


    }

    private void loadNativeAd() {

        // Builds a Google Mobile Ads loader for one unified native ad; on success the ad is shown
        // in adContainer, and on failure the code switches to showNativeAd.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, "YOUR_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(VideosSelectActivity.this, R.color.nativeborder));
                // Clears the container first so only this ad view is shown.
                adContainer.removeAllViews();
                adContainer.addView(adView);


            }


        });
        com.google.android.gms.ads.AdLoader nativeAdRequestLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Any load failure, whatever the error code, hands over to the NativeAdLoader
                // path.
                showNativeAd("2");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();

        nativeAdRequestLoader.loadAd(new AdRequest.Builder().build());



    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, and hides what the ad
     * lacks: a missing body or call to action goes INVISIBLE and keeps its space, while a missing
     * icon goes GONE and frees its space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(nativeAdTitle);
        adView.setBodyView(nativeAdBody);
        adView.setCallToActionView(nativeAdCallToAction);
        adView.setIconView(nativeAdIcon);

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


        // Called last, once every asset view is registered and filled.
        adView.setNativeAd(nativeAd);


    }


}
