/*
 * Shows a list of songs, each with title, artist and album art, and hands the tapped song back to
 * the AllMusic activity that owns the list. The adapter keeps the caller's list as given and
 * inflates one row per view holder. onBindViewHolder fills each row, and each holder handles
 * clicks on its own row. A click packs the song's path, title and duration into the activity's
 * result and then closes the activity.
 */
package landetix.musicvideomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AllMusicAdapter extends RecyclerView.Adapter<AllMusicAdapter.MusicViewHolder> {
    private Context context;
    private ArrayList<AllMusic.Song> items;
    private AllMusic activity;

    public AllMusicAdapter(ArrayList<AllMusic.Song> items, AllMusic activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).title);
        holder.artistView.setText(items.get(position).artist);

        // Glide ties the image request to the activity's lifecycle, and centerCrop fills the icon
        // by scaling the album art and cropping the overflow.
        RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(items.get(position).albumArtUri);
        requestBuilder.apply(new RequestOptions().centerCrop());
        requestBuilder.into(holder.iconView);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.musicview, viewGroup, false);
        return new MusicViewHolder(view);
    }


    public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView artistView;
        public ImageView iconView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.albumname);
            artistView = (TextView) itemView.findViewById(R.id.artistname);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                Bundle bundle = new Bundle();
                // getAdapterPosition gives the row's current index; if the row has no position
                // (-1), get throws, the catch below only logs it, and no result is set.
                bundle.putString("songuri", items.get(getAdapterPosition()).path);
                bundle.putString("title", items.get(getAdapterPosition()).title);
                bundle.putString("duration", items.get(getAdapterPosition()).duration);

                // RESULT_FIRST_USER + 1 is result code 2; the caller reads the song fields from
                // the Bundle stored under the key bundle.
                activity.setResult(AppCompatActivity.RESULT_FIRST_USER + 1, new Intent().putExtra("bundle", bundle));
                activity.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
