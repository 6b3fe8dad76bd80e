/*
 * Lists device videos with a Glide thumbnail, display name, duration text and size text, and on a
 * tap hands the chosen video to another screen. The target depends on the activity's getMode(): 1
 * opens VideoMP3Activity, 2 and 3 open VideoEditorActivity with matching "from" values, 5 opens
 * GrabFrame and 6 opens SplitVideo, each with the file path. Any other mode does nothing. Each
 * launch then finishes the search activity. setVideos replaces the shown list with a copy and
 * redraws all rows.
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

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder>
{

    private ArrayList<VideoInfoList> videos;
    private Context context;
    /**
     * The holder most recently made by onCreateViewHolder; it is overwritten on every creation, so
     * it is not tied to any position.
     */
    public VideoViewHolder lastViewHolder;
    private AllVideosSearch activity;
    /**
     * Written with the tapped position on every click, before the mode is checked.
     */
    private int clickedPosition;
    /**
     * Incremented only after a launch returns without throwing, because it sits after
     * startActivity and finish in each try.
     */
    int clickCount=0;


    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView titleView, durationView,sizeView;
        public ImageView thumbnail;

        public VideoViewHolder(View view)
        {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.iconImg);
            titleView = (TextView) view.findViewById(R.id.albumname);
            durationView = (TextView) view.findViewById(R.id.duration);
            sizeView = (TextView) view.findViewById(R.id.size);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            clickedPosition = getAdapterPosition();

            // Each mode's launch sits in its own try; an exception is logged and the list stays
            // open.
            if (activity.getMode() == 1)
            {
                try
                {

                    Intent intent=new Intent(activity,VideoMP3Activity.class);
                    intent.putExtra("path",videos.get(getAdapterPosition()).data);
                    intent.putExtra("show",false);
                    activity.startActivity(intent);
                    // Finishing after the start removes this list from the back stack, so going
                    // back from the target screen skips it.
                    activity.finish();

                    clickCount++;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(activity.getMode()==2)
            {
                try
                {

                    Intent intent=new Intent(activity,VideoEditorActivity.class);
                    intent.putExtra("path",videos.get(getAdapterPosition()).data);
                    // Modes 2 and 3 open the same editor and differ only in the "from" extra.
                    intent.putExtra("from","2");
                    intent.putExtra("show",false);
                    activity.startActivity(intent);
                    activity.finish();

                    clickCount++;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(activity.getMode()==3)
            {
                try
                {

                    Intent intent=new Intent(activity,VideoEditorActivity.class);
                    intent.putExtra("path",videos.get(getAdapterPosition()).data);
                    intent.putExtra("from","3");
                    intent.putExtra("show",false);
                    activity.startActivity(intent);
                    activity.finish();

                    clickCount++;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(activity.getMode()==5)
            {
                try
                {

                    Intent intent=new Intent(activity,GrabFrame.class);
                    intent.putExtra("path",videos.get(getAdapterPosition()).data);
                    // This passes the name without its extension, so "holiday.mp4" gives
                    // "holiday". For a name with no dot, lastIndexOf returns -1, substring throws
                    // and nothing opens.
                    intent.putExtra("videoname",videos.get(getAdapterPosition()).displayName.substring(0,videos.get(getAdapterPosition()).displayName.lastIndexOf(".")));
                    intent.putExtra("from","5");
                    intent.putExtra("show",false);
                    activity.startActivity(intent);
                    activity.finish();

                    clickCount++;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(activity.getMode()==6)
            {
                try
                {

                    Intent intent=new Intent(activity,SplitVideo.class);
                    intent.putExtra("path",videos.get(getAdapterPosition()).data);
                    intent.putExtra("videoname",videos.get(getAdapterPosition()).displayName.substring(0,videos.get(getAdapterPosition()).displayName.lastIndexOf(".")));
                    // Here the extension keeps its dot, so "holiday.mp4" gives ".mp4".
                    intent.putExtra("fileext",videos.get(getAdapterPosition()).displayName.substring(videos.get(getAdapterPosition()).displayName.lastIndexOf(".")));
                    intent.putExtra("duration",videos.get(getAdapterPosition()).duration);
                    intent.putExtra("from","5");
                    intent.putExtra("show",false);
                    activity.startActivity(intent);
                    activity.finish();

                    clickCount++;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }


    public VideoListAdapter2(ArrayList<VideoInfoList> allVideoFiles, AllVideosSearch activity)
    {
        this.videos = allVideoFiles;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position)
    {
        try {


            // A null text field throws here; the error is logged, the later text fields in this
            // row are skipped, and the thumbnail still loads in the next try.
            holder.titleView.setText(videos.get(position).displayName.trim());
            holder.durationView.setText(videos.get(position).time.trim());
            holder.sizeView.setText(videos.get(position).sizeO.trim());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try {
            RequestBuilder<Drawable> builder = Glide.with(activity).load(videos.get(position).data);

            builder.apply(new RequestOptions().centerCrop());

            builder.into(holder.thumbnail);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        View v = LayoutInflater.from(context).inflate(R.layout.allvideolist_view, parent, false);

        lastViewHolder = new VideoViewHolder(v);

        return lastViewHolder;
    }

    public void setVideos(ArrayList<VideoInfoList> videos)
    {
        // Copies the entries into a new list, so later adds or removes on the caller's list do not
        // change what this adapter shows.
        this.videos = new ArrayList<>();
        this.videos.addAll(videos);
        // A full refresh is used because the new list can differ at any position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return videos.size();
    }
}
