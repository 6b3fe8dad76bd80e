package landetix.musicvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for saved MP3 files, one row per absolute path. Tapping a row opens MoreOptions for a
 * result; the activity's onActivityResult then plays or deletes the file.
 */
public class SavedMp3Adapter extends RecyclerView.Adapter<SavedMp3Adapter.Mp3ViewHolder> {

    /** Request code for MoreOptions. SavedVideoMP3 looks only at the result code and extras. */
    static final int REQUEST_MORE_OPTIONS = 1;

    private ArrayList<String> files;
    private Activity activity;

    public SavedMp3Adapter(ArrayList<String> files, Activity activity) {
        // The caller's list is kept, not copied, so its deletions show up after
        // notifyDataSetChanged.
        this.files = files;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(Mp3ViewHolder holder, int position) {
        File file = new File(files.get(position));
        holder.titleView.setText(file.getName());
    }

    @Override
    public Mp3ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.musicview, parent, false);
        return new Mp3ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    public class Mp3ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;

        public Mp3ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.albumname);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // "displayname" carries the path too: the play branch opens it as a file.
                File file = new File(files.get(getAdapterPosition()));
                Intent intent = new Intent(activity, MoreOptions.class);
                intent.putExtra("displayname", file.getAbsolutePath());
                intent.putExtra("filepath", file.getAbsolutePath());
                intent.putExtra("filename", file.getName());
                activity.startActivityForResult(intent, REQUEST_MORE_OPTIONS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
