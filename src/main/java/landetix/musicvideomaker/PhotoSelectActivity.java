/*
 * Shows a list of photo entries (BucketInfo) in a three-column grid where the user can drag items
 * to reorder them and remove them, then passes the list on to PreviewPhotoActivity once at least
 * three remain. albumList is shared by the adapter, the drag callback, the removal callback and
 * the Next button, and each change to it is followed by an adapter notify call. After recreation,
 * the list and the Next label come from the saved Bundle; otherwise the list comes from the
 * launching Intent as JSON. A native ad is requested in onCreate, and if it fails, showNativeAd
 * runs a second loader that fills the same container.
 */
package landetix.musicvideomaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The activity is passed to PhotoSelectAdapter as its OnItemRemovedListener, so removal requests
 * come back to onItemRemoved.
 */
public class PhotoSelectActivity extends AppCompatActivity implements OnItemRemovedListener {
    ProgressDialog loadingDialog;
    protected RecyclerView recyclerView;
    NativeAdLoader adLoader;
    private PhotoSelectAdapter adapter;
    private LinearLayout nativeAdLayout, adContainer;
    private com.google.gson.Gson gson;
    private RecyclerView.LayoutManager layoutManager;
    private ActionBar actionBar;
    private ArrayList<BucketInfo> albumList;
    private Typeface typeface;
    /**
     * Keeps the restore Bundle because onCreateOptionsMenu runs after onCreate and needs it to
     * restore the Next label.
     */
    private Bundle savedState;
    MenuItem nextMenuItem = null;
    Button nextButton = null;
    /**
     * Drag-only helper: getMovementFlags grants no swipe directions, so onSwiped is left empty.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
            new ItemTouchHelper.Callback() {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }

                @Override
                public boolean onMove(RecyclerView parent, RecyclerView.ViewHolder source,
                                      RecyclerView.ViewHolder target) {
                    // Moving one slot at a time with adjacent swaps shifts every item in between.
                    // For example, [A,B,C,D] with source 1 and target 3 swaps (1,2) and then
                    // (2,3), giving [A,C,D,B], the same result as removing B and reinserting it at
                    // index 3.
                    if (source.getAdapterPosition() < target.getAdapterPosition()) {
                        for (int i = source.getAdapterPosition(); i < target.getAdapterPosition(); i++) {
                            Collections.swap(albumList, i, i + 1);
                        }
                    } else {
                        for (int i = source.getAdapterPosition(); i > target.getAdapterPosition(); i--) {
                            Collections.swap(albumList, i, i - 1);
                        }
                    }
                    // The adapter is told about the move only after the list has changed, so
                    // rebinding reads the new order; returning true accepts the move.
                    adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }

                @Override
                public int getMovementFlags(RecyclerView parent, RecyclerView.ViewHolder viewHolder) {
                    // Drag is allowed in all four directions because items can move between rows
                    // and columns of the grid.
                    return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
                }
            });
    /**
     * Incremented each time Next passes the size check and starts the preview.
     */
    int clickCount = 0;

    /**
     * Both the hardware back key and the action bar Up button route here. Yes finishes the
     * activity and discards the current order; No has a null listener and only closes the dialog.
     */
    private void showExitDialog() {
        SpannableString message = new SpannableString("Your changes will be removed. Are you sure want to go back?");
        SpannableString yes = new SpannableString("Yes");
        SpannableString no = new SpannableString("No");
        // Each text gets a FontType span over its full length, so typeface must already be loaded
        // by onCreate.
        message.setSpan(new FontType("", typeface), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        yes.setSpan(new FontType("", typeface), 0, yes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        no.setSpan(new FontType("", typeface), 0, no.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoSelectActivity.this);
        builder.setCancelable(false);
        builder.setMessage(message).setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }
                ).setNegativeButton(no, null).show();
    }

    /**
     * Requests an AdMob unified native ad. On success, the ad is bound through
     * populateNativeAdView and replaces the container's contents; on failure, showNativeAd("2") is
     * tried instead.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(
                PhotoSelectActivity.this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener =
                new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                // Inflated without a parent because the view is attached to adContainer explicitly
                // below.
                @SuppressLint("inflateParams") UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);

                populateNativeAdView(unifiedNativeAd, adView);

                adContainer.setBackgroundColor(ContextCompat.getColor(PhotoSelectActivity.this, R.color.nativeborder));
                // Clearing the container first means a later ad replaces an earlier one instead of
                // stacking under it.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        };
        builder.forUnifiedNativeAd(adLoadedListener);

        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Fall back to the custom native ad.
                showNativeAd("2");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };
        builder.withAdListener(adListener);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        // Loading is asynchronous and both callbacks use adContainer, which is why onCreate
        // assigns adContainer before calling this method.
        builder.build().loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        // The asset file name comes from a string resource. The face is reused for the title, the
        // exit dialog and the Next button.
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.Muli_Regular));
        SpannableString s = new SpannableString("Selected Pics");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);
        gson = new com.google.gson.Gson();
        recyclerView = findViewById(R.id.my_recycler_view);

        // Three columns; SpacingItemDecoration(1) adds the gap between cells.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1));
        loadingDialog = new ProgressDialog(PhotoSelectActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...");
        adContainer = findViewById(R.id.adview);

        loadNativeAd();
        // A saved list under "nextalbumarray" wins over the Intent. If that key is absent,
        // getString returns null, Gson returns null, and the Intent path below runs.
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds BucketInfo
            // objects rather than maps.
            Type listType1 = new TypeToken<ArrayList<BucketInfo>>() {
            }.getType();
            albumList = gson.fromJson(savedInstanceState.getString("nextalbumarray", null), listType1);


        }
        if (albumList == null) {
            Type listType1 = new TypeToken<ArrayList<BucketInfo>>() {
            }.getType();

            // First launch: the list arrives as JSON under "nextalbumarrayphotoselect".
            albumList = gson.fromJson(getIntent().getStringExtra("nextalbumarrayphotoselect"), listType1);
        }

        adapter = new PhotoSelectAdapter(albumList, PhotoSelectActivity.this);
        recyclerView.setAdapter(adapter);
        // Attached after the adapter is set. Dragging starts on a long press, which is what the
        // toast tells the user.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        Toast.makeText(this, "Long press for reorder", Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.nextmenu, menu);
        // Next is a Button inside the item's action view, so its clicks are handled by this
        // listener rather than by onOptionsItemSelected.
        nextMenuItem = menu.findItem(R.id.next);
        nextButton = nextMenuItem.getActionView().findViewById(R.id.nextbutton);
        nextButton.setTypeface(typeface);

        // After recreation the saved label is reused; otherwise the label shows the count, for
        // example "Next(5)" for five photos.
        if (savedState != null) {
            nextButton.setText(savedState.getString("nextButton"));
        } else if (albumList != null && albumList.size() >= 0) {
            if (nextButton != null) {
                nextButton.setText("Next(" + albumList.size() + ")");
            }

        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least three photos are needed. With two left, only the toast appears and no
                // screen is started.
                if (albumList != null && albumList.size() < 3) {
                    Toast.makeText(PhotoSelectActivity.this, "Minimum 3 pics required", Toast.LENGTH_SHORT).show();
                } else {
                    clickCount++;
                    Intent intent = new Intent(PhotoSelectActivity.this,
                            PreviewPhotoActivity.class);
                    // Sends the current order, including drags and removals, as JSON under
                    // "nextalbumarraypreview".
                    intent.putExtra("nextalbumarraypreview", gson.toJson(albumList));
                    startActivity(intent);


                }

            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only Up is handled here, and it goes through the same confirmation as back.
        switch (item.getItemId()) {
            case android.R.id.home:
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
            // The label is saved as shown, so the count survives recreation. The list is saved as
            // JSON under the key that onCreate reads first.
            outState.putString("nextButton", nextButton.getText().toString());
            if (albumList != null) {
                outState.putString("nextalbumarray", gson.toJson(albumList));
            }
        }

    }

    /**
     * Walks the list with an iterator up to index position and removes that element. A position at
     * or beyond the size removes nothing. The whole grid is then refreshed and the label
     * recounted, for example 4 photos with position 0 leaves 3 and "Next(3)".
     */
    @Override
    public void onItemRemoved(int position) {
        Iterator<BucketInfo> iterator = albumList.iterator();
        int k = 0;
        while (iterator.hasNext()) {
            iterator.next();
            if (k == position) {
                iterator.remove();
                break;
            }
            k++;
        }

        adapter.notifyDataSetChanged();
        if (nextButton != null) {
            nextButton.setText("Next(" + albumList.size() + ")");
        }

    }


    /**
     * Fallback loader. It creates a NativeAdLoader for the given zone, registers a listener whose
     * only non-empty callback is onMediaRenamed, and starts loading off the UI thread through
     * AdLoadTask. adLoader is assigned before the task runs, and the task reads that field.
     */
    void showNativeAd(final String adZoneId) {
        adLoader = new NativeAdLoader(PhotoSelectActivity.this, adZoneId);
        adLoader.setListener(new OnMediaActionListener() {
            @Override
            public void onMediaAdded(String newMediaPath) {

            }

            @Override
            public void onMediaChanged(String newMediaPath) {

            }

            @Override
            public void onMediaRemoved(String removedMediaPath) {

            }

            @Override
            public void onMediaRenamed(String mediaPath) {
                try {
                    // Nothing is shown unless the loader holds ad data.
                    if (adLoader != null && adLoader.adData != null) {
                        LayoutInflater inflater = LayoutInflater.from(PhotoSelectActivity.this);
                        nativeAdLayout =
                                (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                        ImageView adIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
                        TextView adTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                        TextView adBody = nativeAdLayout.findViewById(R.id.native_ad_body);
                        Button callToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                        callToAction.setText(adLoader.adData.callToAction);
                        adTitle.setText(adLoader.adData.title);
                        adBody.setText(adLoader.adData.body);

                        // The loader fetches the icon from iconUrl into the ImageView and wires
                        // the call-to-action button.
                        adLoader.loadImage(adLoader.adData.iconUrl, adIcon);
                        adLoader.registerCallToAction(callToAction);

                        adContainer.setBackgroundColor(ContextCompat.getColor(PhotoSelectActivity.this, R.color.nativeborder));
                        adContainer.addView(nativeAdLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaOpened(String mediaPath) {

            }

            @Override
            public void onMediaShared(String mediaPath) {

            }
        });

        // The thread-pool executor lets this task run alongside other AsyncTasks rather than
        // queueing on the serial default.
        new AdLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each asset view is registered with adView before setNativeAd is called last, so the SDK
     * links the ad to the views that were set.
     */
    private void populateNativeAdView(
            com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd,
            UnifiedNativeAdView adView) {
        ImageView icon = adView.findViewById(R.id.native_ad_icon);
        TextView title = adView.findViewById(R.id.native_ad_title);
        TextView adBody = adView.findViewById(R.id.native_ad_body);
        Button callToAction = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(title);
        adView.setBodyView(adBody);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        // A missing body or call to action is made INVISIBLE, which keeps its space; a missing
        // icon is made GONE, which collapses it.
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

        adView.setNativeAd(nativeAd);
    }

    /**
     * Exceptions from loadAd are printed and swallowed, so a failed fetch leaves the container
     * unchanged.
     */
    private class AdLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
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

}
