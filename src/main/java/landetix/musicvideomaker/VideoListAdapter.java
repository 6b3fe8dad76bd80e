/*
 * Lists videos with name, duration, size and a thumbnail, and on a tap opens the screen that
 * matches the mode the AllVideos activity reports through getFromExtra. Rows are inflated in
 * onCreateViewHolder and filled in onBindViewHolder from the current videos list. updateList can
 * swap that list for a copy of a new one. Each holder listens for clicks on its own row and reads
 * the video at its current adapter position. It passes the file path, plus extras specific to the
 * mode, to the activity it launches.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.content.Intent;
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

import landetix.musicvideomaker.grabframe.GrabFrame;
import landetix.musicvideomaker.splitvideo.SplitVideo;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    private Context context;
    private ArrayList<VideoInfoList> videos;
    private AllVideos activity;
    /**
     * Holds only the most recently created holder; each call to onCreateViewHolder overwrites it.
     */
    public VideoViewHolder viewHolder;
    private int clickedPosition;
    /**
     * Counts activities this adapter has started; each launch branch adds one after startActivity
     * returns, so a launch that throws is not counted.
     */
    int launchCount = 0;

    public VideoListAdapter(ArrayList<VideoInfoList> videos, AllVideos activity) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Text and thumbnail sit in separate try blocks, so a failure in one, such as a null text
        // field, still lets the other run.
        try {
            holder.nameView.setText(videos.get(position).displayName.trim());
            holder.durationView.setText(videos.get(position).time.trim());
            holder.sizeView.setText(videos.get(position).sizeO.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            RequestBuilder<Drawable> requestBuilder;
            requestBuilder = Glide.with(activity).load(videos.get(position).data);
            requestBuilder.apply(new RequestOptions().centerCrop());
            requestBuilder.into(holder.thumbnailView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.allvideolist_view, viewGroup, false);
        viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    /**
     * Copies into a fresh list so later changes to the caller's list do not reach the adapter,
     * unlike the constructor, which keeps the caller's list itself. notifyDataSetChanged then
     * rebinds every row.
     */
    public void updateList(ArrayList<VideoInfoList> list) {
        videos = new ArrayList<>();
        videos.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView durationView;
        public TextView sizeView;
        public ImageView thumbnailView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.iconImg);
            nameView = (TextView) itemView.findViewById(R.id.albumname);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            sizeView = (TextView) itemView.findViewById(R.id.size);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickedPosition = getAdapterPosition();

            // The mode picks the target: 1 opens VideoMP3Activity, 2 and 3 open
            // VideoEditorActivity with the mode as from, 5 opens GrabFrame and 6 opens SplitVideo.
            // Any other value does nothing.
            if (activity.getFromExtra() == 1) {
                try {
                    Intent intent = new Intent(activity, VideoMP3Activity.class);
                    // Every branch passes the video's file path under path and show as false.
                    intent.putExtra("path", videos.get(getAdapterPosition()).data);
                    intent.putExtra("show", false);
                    activity.startActivity(intent);
                    launchCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (activity.getFromExtra() == 2) {

                try {
                    Intent intent = new Intent(activity, VideoEditorActivity.class);
                    intent.putExtra("path", videos.get(getAdapterPosition()).data);
                    intent.putExtra("from", "2");
                    intent.putExtra("show", false);
                    activity.startActivity(intent);
                    launchCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (activity.getFromExtra() == 3) {
                try {
                    Intent intent = new Intent(activity, VideoEditorActivity.class);
                    intent.putExtra("path", videos.get(getAdapterPosition()).data);
                    intent.putExtra("from", "3");
                    intent.putExtra("show", false);
                    activity.startActivity(intent);
                    launchCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (activity.getFromExtra() == 5) {
                try {
                    Intent intent = new Intent(activity, GrabFrame.class);
                    intent.putExtra("path", videos.get(getAdapterPosition()).data);
                    // videoname is the display name up to its last dot, e.g. clip.final.mp4 gives
                    // clip.final. A name with no dot makes substring throw; the catch logs it and
                    // nothing is started.
                    intent.putExtra("videoname", videos.get(getAdapterPosition()).displayName.substring(0, videos.get(getAdapterPosition()).displayName.lastIndexOf(".")));
                    intent.putExtra("from", "5");
                    intent.putExtra("show", false);
                    activity.startActivity(intent);
                    launchCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (activity.getFromExtra() == 6) {
                try {
                    Intent intent = new Intent(activity, SplitVideo.class);
                    intent.putExtra("path", videos.get(getAdapterPosition()).data);
                    intent.putExtra("videoname", videos.get(getAdapterPosition()).displayName.substring(0, videos.get(getAdapterPosition()).displayName.lastIndexOf(".")));
                    // fileext keeps the dot, so clip.final.mp4 gives .mp4, and videoname plus
                    // fileext rebuilds the full display name.
                    intent.putExtra("fileext", videos.get(getAdapterPosition()).displayName.substring(videos.get(getAdapterPosition()).displayName.lastIndexOf(".")));
                    intent.putExtra("duration", videos.get(getAdapterPosition()).duration);
                    intent.putExtra("from", "5");
                    intent.putExtra("show", false);
                    activity.startActivity(intent);
                    launchCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
