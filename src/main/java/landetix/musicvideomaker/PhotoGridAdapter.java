/*
 * Binds photo entries to a grid of cells, each a centre-cropped Glide image under a selector view
 * that the user taps to select or deselect. Selection state is a SparseBooleanArray of positions
 * that the owner supplies through setSelectedPositions. Taps update both the view and that array,
 * then notify the PhotoSelectionListener. New selections are refused once the activity reports 50
 * selected photos.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoGridViewHolder>
{
    private ArrayList<BucketInfo> photos;
    private PhotoSelectionListener listener;
    /**
     * Maps adapter position to true for selected cells; it must be set before the first bind,
     * because onBindViewHolder reads it directly.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * Captured in onCreateViewHolder and used by onBindViewHolder, which RecyclerView calls only
     * after a holder has been created.
     */
    private Context context;
    private PhotoGalleryActivity activity;

    public PhotoGridAdapter(ArrayList<BucketInfo> photos, PhotoSelectionListener listener, PhotoGalleryActivity activity)
    {
        this.photos = photos;
        this.listener = listener;
        this.activity=activity;
    }

    public void setSelectedPositions(SparseBooleanArray selectedPositions)
    {
        this.selectedPositions = selectedPositions;
    }

    public SparseBooleanArray getSelectedPositions()
    {
        return selectedPositions;
    }

    @Override
    public void onBindViewHolder(final PhotoGridViewHolder holder, final int position)
    {
        RequestBuilder<Drawable> builder =  Glide.with(context).load(photos.get(position).data);

        builder.apply(new RequestOptions().centerCrop());

        builder.into(holder.photoImage);

        // Positions missing from the array default to false, so rebinding a recycled cell clears
        // any stale selected state.
        holder.selectorView.setSelected(selectedPositions.get(position, false));
    }

    @Override
    public PhotoGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context=parent.getContext();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photoview,
                parent, false);

        return new PhotoGridViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return photos.size();
    }

    public class PhotoGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public SquareImage photoImage;
        public SquareImage selectorView;

        public PhotoGridViewHolder(View v)
        {
            super(v);
            photoImage = (SquareImage) v.findViewById(R.id.photoimage);
            selectorView = (SquareImage) v.findViewById(R.id.selector);
            selectorView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The cap blocks only new selections: with 50 photos already selected, tapping an
            // unselected cell shows a toast and changes nothing, while tapping a selected cell
            // still falls through to deselect it.
            if (!v.isSelected() && activity.getSelectedPhotos()!=null && activity.getSelectedPhotos().size()==50)
            {
                Toast.makeText(activity, "Maximum limit is 50", Toast.LENGTH_SHORT).show();
            }
            else 

            if (v.isSelected())
            {
                v.setSelected(false);
                // The key is deleted rather than set to false, so the array holds only selected
                // positions.
                selectedPositions.delete(getAdapterPosition());
                if (listener != null)
                {
                    listener.onPhotoDeselected(photos.get(getAdapterPosition()));
                }
            }
            else
            {
                v.setSelected(true);
                selectedPositions.put(getAdapterPosition(), true);
                if (listener != null)
                {
                    listener.onPhotoSelected(photos.get(getAdapterPosition()));
                }
            }
        }
    }
}
