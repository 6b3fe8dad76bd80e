/*
 * Shows the video library as a grid where tapping a cell's selector toggles whether that video is
 * picked. Picked positions are kept in a SparseBooleanArray supplied through setSelectedPositions
 * and read back on every bind. Each toggle is also reported to VideoMergerVideos through addVideo
 * or removeVideo. The click handler refuses a sixth pick by checking the size of that activity's
 * getSelectedVideos list.
 */
package landetix.musicvideomaker.videomerger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import landetix.musicvideomaker.R;
import landetix.musicvideomaker.SquareImage;

public class VideoPickAdapter extends RecyclerView.Adapter<VideoPickAdapter.PickViewHolder> {
    private Context context;
    private ArrayList<VideoInfo> videos;
    private VideoMergerVideos activity;
    /**
     * Must be set before the first bind or click; it is keyed by adapter position, and true means
     * picked.
     */
    private SparseBooleanArray selectedPositions;

    public VideoPickAdapter(ArrayList<VideoInfo> videos, VideoMergerVideos activity) {
        this.videos = videos;
        this.activity = activity;
    }

    public SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    public void setSelectedPositions(SparseBooleanArray selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    @Override
    public void onBindViewHolder(PickViewHolder holder, int position) {
        try {
            holder.albumName.setText(videos.get(position).displayName.trim());

            holder.durationView.setText(videos.get(position).time.trim());

            holder.sizeView.setText(videos.get(position).sizeO.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            RequestBuilder<Drawable> requestBuilder = Glide.with(this.activity).load(videos.get(position).data);
            requestBuilder.apply(new RequestOptions().centerCrop());
            requestBuilder.into(holder.photo);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Cells are recycled, so selection is restored from the array on each bind; positions
        // absent from it default to false, unselected.
        holder.selector.setSelected(selectedPositions.get(position, false));

    }

    @Override
    public PickViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.videomergerphotoview,
                parent, false);
        return new PickViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class PickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * selector is a second SquareImage whose selected state mirrors the pick and which
         * receives the clicks.
         */
        public SquareImage photo, selector;
        public TextView albumName, durationView, sizeView;

        public PickViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photoimage);
            selector = itemView.findViewById(R.id.selector);
            albumName = itemView.findViewById(R.id.albumname);
            durationView = itemView.findViewById(R.id.duration);
            sizeView = itemView.findViewById(R.id.size);

            selector.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Only a new pick is blocked at five: with five already chosen, tapping an unselected
            // cell shows a toast and stops, while tapping a selected one still goes on to
            // deselect.
            if (!v.isSelected() && activity.getSelectedVideos() != null && activity.getSelectedVideos().size() == 5) {
                Toast.makeText(activity, "Maximum limit is 5", Toast.LENGTH_SHORT).show();
                return;
            }
            // The view's selected state, the array entry and the activity's list are updated
            // together so they stay in step; deselecting deletes the key rather than storing
            // false.
            if (v.isSelected()) {
                v.setSelected(false);
                selectedPositions.delete(getAdapterPosition());
                if (activity != null)
                    activity.removeVideo(videos.get(getAdapterPosition()));
            } else {
                v.setSelected(true);
                selectedPositions.put(getAdapterPosition(), true);
                if (activity != null)
                    activity.addVideo(videos.get(getAdapterPosition()));
            }


        }
    }

}
