/*
 * Lets the user filter a video list passed in by AllVideos under the "vinfoa" extra. onCreate
 * reads the list and attaches a VideoListAdapter2. onCreateOptionsMenu expands the search field at
 * once and registers this activity as its query listener, so each change in the text runs
 * onQueryTextChange. onQueryTextChange builds a new list of the matching videos and hands it to
 * setVideos. videoList itself is never filtered, so clearing the query brings back every video.
 */
package landetix.musicvideomaker;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AllVideosSearch extends AppCompatActivity implements SearchView.OnQueryTextListener  {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private ActionBar actionBar;
    private Typeface typeface;

    private VideoListAdapter2 searchAdapter;

    private ArrayList<VideoInfoList> videoList;

    private SearchView searchView;

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any exception during filtering, such as from a null displayName or adapter, is printed,
        // and the method still returns true.
        try {
            if (videoList == null) {
                return true;
            } else if (videoList.size() == 0) {
                return true;
            } else {
                // The match is by lowercase substring on displayName; an empty query keeps every
                // item.
                newText = newText.toLowerCase();
                ArrayList<VideoInfoList> newList = new ArrayList<>();
                for (int i = 0; i < videoList.size(); i++) {
                    String displayName = videoList.get(i).displayName.toLowerCase();
                    if (displayName.contains(newText)) {
                        newList.add(videoList.get(i));
                    }
                }


                searchAdapter.setVideos(newList);

                return true;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_videos_search);
        typeface = Typeface.createFromAsset(getAssets(),  getResources().getString(R.string.Muli_Regular));
        SpannableString s = new SpannableString("Select Video");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(s);

        // Created but not kept
        new Gson();
        recyclerView =  findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecorator = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);

        videoList = new ArrayList<>();

        // Null when the intent lacks the extra, which leads to the toast branch below.
        videoList = getIntent().getParcelableArrayListExtra("vinfoa");


        try {
            // With no list, or an empty list, no adapter is set, and typing changes nothing
            // because onQueryTextChange returns early.
            if (videoList != null && videoList.size() > 0) {

                searchAdapter = new VideoListAdapter2(videoList,AllVideosSearch.this);
                recyclerView.setAdapter(searchAdapter);

            } else {
                Toast.makeText(AllVideosSearch.this, "No videos found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videosearch, menu);


        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Expanding the action view straight away opens the search field without a tap.
        searchItem.expandActionView();
        // The SearchView's inner query field is found by id so that its text and hint can be made
        // white.
        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.WHITE );
        searchText.setHintTextColor(Color.WHITE);

        searchView.setQueryHint( "Type your search...");
        // Without this registration, typing would never reach onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //respond to menu item selection
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public int getMode() {
        return getIntent().getIntExtra("from", 0);
    }
    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false leaves submit handling to the SearchView; filtering already happens as
        // the text changes.
        return false;
    }
}
