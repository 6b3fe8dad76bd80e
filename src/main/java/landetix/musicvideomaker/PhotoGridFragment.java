/*
 * Queries the MediaStore for the images in one bucket, newest first, and shows them in a
 * three-column grid. The bucket id comes from the "bucketid" argument, and each row becomes a
 * BucketInfo with bucket id, display name and file path. Selected positions survive recreation:
 * onSaveInstanceState writes the adapter's SparseBooleanArray as JSON with Gson, and onCreateView
 * reads it back. The adapter is built only when the query returns at least one photo.
 */
package landetix.musicvideomaker;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import static android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
import static android.provider.MediaStore.Images.Media.BUCKET_ID;
import static android.provider.MediaStore.Images.Media.DATA;
import static android.provider.MediaStore.Images.Media.DATE_TAKEN;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

public class PhotoGridFragment extends Fragment
{
    protected RecyclerView recyclerView;
    /**
     * Stays null until onCreateView finds photos, which is why onSaveInstanceState checks it
     * before saving.
     */
    PhotoGridAdapter adapter;
    private GridLayoutManager layoutManager;
    private ArrayList<BucketInfo> photos;
    private PhotoSelectionListener listener;
    private com.google.gson.Gson gson;

    public void setListener(PhotoSelectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            if (adapter != null && adapter.getSelectedPositions() != null)
            {
                // Stored under "sparseboolean", the same key onCreateView reads; with no adapter
                // nothing is written.
                outState.putString("sparseboolean", gson.toJson(adapter.getSelectedPositions()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.photolist, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a spacing of 1 on each item's left, right and bottom edges.
        recyclerView.addItemDecoration(new SpacingItemDecoration(1));

        photos = new ArrayList<BucketInfo>();

        gson = new com.google.gson.Gson();

        Bundle bundle = getArguments();

        // With no arguments or an empty bundle, no query runs, the list stays empty and no adapter
        // is attached.
        if (bundle != null && !bundle.isEmpty())
        {
            String selection = BUCKET_ID + "=?";
            // String.valueOf turns a missing "bucketid" into the text "null" instead of a null
            // argument.
            String[] selectionArgs = new String[]{String.valueOf(bundle.getString("bucketid"))};

            Cursor imagesCursor = getActivity().getContentResolver().query(EXTERNAL_CONTENT_URI, new String[]
                    {
                            BUCKET_ID,
                            BUCKET_DISPLAY_NAME,
                            DATA
                    }, selection, selectionArgs, DATE_TAKEN + " DESC");

            if (imagesCursor != null && imagesCursor.moveToFirst())
            {
                do
                {
                    // Each row has its own try, so a row whose column lookup throws is logged and
                    // skipped while the rest still load.
                    try
                    {
                        BucketInfo mediaItem = new BucketInfo();
                        mediaItem.bucketId = imagesCursor.getString(imagesCursor.getColumnIndexOrThrow(BUCKET_ID));
                        mediaItem.bucketDisplayName = imagesCursor.getString(imagesCursor.getColumnIndexOrThrow(BUCKET_DISPLAY_NAME));
                        mediaItem.data = imagesCursor.getString(imagesCursor.getColumnIndexOrThrow(DATA));
                        photos.add(mediaItem);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                while (imagesCursor.moveToNext());
            }

            // The cursor is closed here whether or not any row was read, because moveToFirst
            // returns false on an empty result.
            if (imagesCursor != null)
            {
                imagesCursor.close();
            }
        }

        if (photos != null && photos.size() > 0)
        {
            // A listener given through setListener wins; otherwise the host activity is used,
            // which must be a PhotoGalleryActivity or the cast throws.
            if (listener == null && getActivity() != null)
            {
                listener = (PhotoGalleryActivity) getActivity();
            }

            adapter = new PhotoGridAdapter(photos, listener, (PhotoGalleryActivity) getActivity());

            // A fresh empty array is set when nothing was saved, so onBindViewHolder never reads a
            // null map.
            if (savedInstanceState != null && savedInstanceState.getString("sparseboolean") != null)
            {
                Type type = new com.google.gson.reflect.TypeToken<SparseBooleanArray>(){}.getType();
                SparseBooleanArray array = gson.fromJson(savedInstanceState.getString("sparseboolean", null), type);
                adapter.setSelectedPositions(array);
            }
            else
            {
                adapter.setSelectedPositions(new SparseBooleanArray());
            }

            recyclerView.setAdapter(adapter);
        }
        return v;
    }
}
