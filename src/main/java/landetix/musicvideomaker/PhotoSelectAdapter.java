/*
 * Shows the chosen photos as centre-cropped Glide images, each with a close button. Tapping close
 * only reports the holder's position to the OnItemRemovedListener. The adapter never changes its
 * own list, so removing the entry and notifying the adapter is up to the listener. The constructor
 * takes a PhotoSelectActivity as that listener.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.PhotoSelectViewHolder>
{

    private ArrayList<BucketInfo> photos;
    /**
     * Taken from the parent in onCreateViewHolder and used for Glide in onBindViewHolder.
     */
    private Context context;
    private OnItemRemovedListener listener;

    public PhotoSelectAdapter(ArrayList<BucketInfo> photos, PhotoSelectActivity listener)
    {
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PhotoSelectViewHolder holder, int position)
    {
        RequestBuilder<Drawable> builder =  Glide.with(context).load(photos.get(position).data);

        builder.apply(new RequestOptions().centerCrop());

        builder.into(holder.photoImage);
    }

    @Override
    public PhotoSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photoselectview,
                parent, false);

        return new PhotoSelectViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return photos.size();
    }

    public class PhotoSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public SquareImage photoImage;
        public ImageView closeButton;

        public PhotoSelectViewHolder(View v)
        {
            super(v);
            photoImage = (SquareImage) v.findViewById(R.id.photoimage);
            closeButton = (ImageView) v.findViewById(R.id.close);
            closeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                // The position is passed as is, so the listener can receive
                // RecyclerView.NO_POSITION (-1) when the holder is not bound to an item at that
                // moment.
                listener.onItemRemoved(getAdapterPosition());
            }
        }
    }
}
