/*
 * Shows the chosen videos as grid cells with name, duration, size, a Glide thumbnail and a close
 * button. The list is the same ArrayList that the owning activity reorders and removes from, so
 * this adapter only reads it. A close tap reports the cell's position to the
 * OnItemRemovedListener, which edits the list and then refreshes the adapter.
 */
package landetix.musicvideomaker.videomerger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import landetix.musicvideomaker.OnItemRemovedListener;
import landetix.musicvideomaker.R;
import landetix.musicvideomaker.SquareImage;

public class SelectedVideoAdapter extends RecyclerView.Adapter<SelectedVideoAdapter.SelectedViewHolder> {
    private OnItemRemovedListener listener;
    /**
     * Held by reference and shared with the activity, so its edits show up here after a notify
     * call.
     */
    private ArrayList<VideoInfo> videos;
    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView runs before binding that
     * holder, so Glide has a context in onBindViewHolder.
     */
    private Context context;

    public SelectedVideoAdapter(ArrayList<VideoInfo> videos, VideosSelectActivity activity) {
        this.videos = videos;
        listener = activity;
    }

    @Override
    public void onBindViewHolder(SelectedViewHolder holder, int position) {
        // Text and image sit in separate try blocks, so a missing field (trim on a null string
        // throws) still lets the thumbnail load.
        try {

            holder.albumName.setText(videos.get(position).displayName.trim());

            holder.durationView.setText(videos.get(position).time.trim());
            holder.sizeView.setText(videos.get(position).sizeO.trim());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // data is the source Glide loads, center-cropped to fill the square cell.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(videos.get(position).data);
            requestBuilder.apply(new RequestOptions().centerCrop());
            requestBuilder.into(holder.photo);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videomergerselectview, parent, false);
        return new SelectedViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SquareImage photo;
        public TextView albumName, durationView, sizeView;
        public ImageView closeButton;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photoimage);
            albumName = itemView.findViewById(R.id.albumname);
            durationView = itemView.findViewById(R.id.duration);

            sizeView = itemView.findViewById(R.id.size);
            closeButton = itemView.findViewById(R.id.close);

            closeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the cell's current index, including after drag moves, which
            // is the index onItemRemoved removes.
            if (listener != null)
                listener.onItemRemoved(getAdapterPosition());


        }
    }
}
