/*
 * Lists saved video files from SavedVideos.VideoEntry items, showing a Glide thumbnail, the file
 * name and the stored duration for each. The list passed in by the activity is held by reference,
 * so removals here also change the activity's list. Tapping the delete icon removes the file from
 * disk, rescans its path, drops the row and refreshes through the activity's adapter field.
 * Tapping anywhere else on the row opens the file in a video viewer.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SavedVideosAdapter extends RecyclerView.Adapter<SavedVideosAdapter.SavedVideoViewHolder>
{

    private ArrayList<SavedVideos.VideoEntry> videos;
    private Context context;

    /**
     * Used as the Context for Glide, the media scanner and the viewer intent, and to reach the
     * adapter field that is refreshed after a delete.
     */
    private SavedVideos activity;


    public class SavedVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public CustomTextView titleView;
        public CustomTextView durationView;
        public ImageView thumbnail;
        public ImageView deleteButton;

        public SavedVideoViewHolder(View itemView)
        {
            super(itemView);

            titleView = (CustomTextView) itemView.findViewById(R.id.albumname);
            durationView = (CustomTextView) itemView.findViewById(R.id.duration);
            thumbnail = (ImageView) itemView.findViewById(R.id.iconImg);

            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            deleteButton.setOnClickListener(this);
            // The delete icon and the whole row share this handler; onClick tells them apart by
            // the clicked view's id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.delete)
            {
                try
                {
                    // The entry is looked up at tap time, so it follows the row's current position
                    // rather than the position it was bound at.
                    File file = new File(videos.get(getAdapterPosition()).path);
                    // A file that stays on the disk keeps its row.
                    if (!file.delete()) {
                        return;
                    }
                    // A failing scan is only logged; the row is still removed from the list.
                    try
                    {
                        scanMediaFile(videos.get(getAdapterPosition()).path);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    try
                    {
                        // counter is the index of the element last returned by next(); for
                        // position 2 the third next() matches, and that entry is removed.
                        int counter=0;

                        // Walks the list and removes the entry whose index equals getAdapterPosition(). If getAdapterPosition() is
                        // outside the list, nothing is removed.
                        Iterator<SavedVideos.VideoEntry> it = videos.iterator();
                        while (it.hasNext())
                        {
                            it.next();

                            if(counter==getAdapterPosition())
                            {
                                it.remove();
                                break;
                            }

                            counter++;
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    try
                    {
                        // notifyDataSetChanged redraws every row, so the rows after the removed
                        // one rebind at their new indexes.
                        activity.adapter.notifyDataSetChanged();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                // Any click that is not on the delete icon opens the video.
                try
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Viewers get a content Uri, with the right to read it, from the app's file provider.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(videos.get(getAdapterPosition()).path)),"video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }


    public SavedVideosAdapter(ArrayList<SavedVideos.VideoEntry> allVideoFiles, SavedVideos activity)
    {
        this.videos = allVideoFiles;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(SavedVideoViewHolder holder, int position)
    {
        try
        {
            // Glide loads a frame from the video file at this path as the thumbnail; a load
            // failure is logged and the text fields are still filled.
            RequestBuilder<Drawable> builder = Glide.with(activity).load(videos.get(position).path);

            builder.apply(new RequestOptions().centerCrop());

            builder.into(holder.thumbnail);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        File fileObj = new File(videos.get(position).path);
        // Only the last path segment is shown; for example, /storage/Movies/clip.mp4 shows as
        // clip.mp4.
        holder.titleView.setText(fileObj.getName());
        holder.durationView.setText(videos.get(position).duration);
    }

    @Override
    public SavedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        View v = LayoutInflater.from(context).inflate(R.layout.videolist_view, parent, false);

        return new SavedVideoViewHolder(v);
    }

    void scanMediaFile(String videoPath)
    {
        try
        {
            // A null MIME type lets the scanner infer the type from the file; the completion
            // callback is empty, so nothing waits for the scan.
            MediaScannerConnection.scanFile(activity, new String[]{videoPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener()
                    {
                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {
                        }
                    });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return videos.size();
    }
}
