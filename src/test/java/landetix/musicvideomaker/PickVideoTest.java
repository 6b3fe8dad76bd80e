/*
 * Tests the video picker. Videos are put in the media store, AllVideos lists them, and its search
 * screen narrows the list by name. A tap on a row starts a screen that depends on the "from" mode;
 * the test checks the class and extras of the started intent rather than opening that screen.
 * AllVideos' duration and size formatters are called directly on a new instance. find walks the
 * view tree depth-first to reach the SearchView held in the action bar.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DecimalFormat;

import landetix.musicvideomaker.grabframe.GrabFrame;
import landetix.musicvideomaker.splitvideo.SplitVideo;

/** Picking a video: AllVideos, its search (AllVideosSearch) and the screen a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class PickVideoTest {

    @Test
    public void listShowsNewestFirstAndSearchFiltersAndOpensVideoToMp3() throws Exception {
        Host.install();
        File beach = Host.video("Movies/beach.mp4", 2, true);
        File party = Host.video("Movies/Party night.mp4", 3, false);
        // Party is added with 2000 and beach with 1000. Party is row 0, so the larger value sorts
        // first.
        Host.addVideo(beach, 1000);
        Host.addVideo(party, 2000);

        AllVideos videos = Host.videoPicker(2, "Video To MP3");
        RecyclerView list = videos.findViewById(R.id.my_recycler_view);
        // The loading dialog is hidden once the list has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(Host.row(list, 0), "Party night.mp4", "00:03", party);
        assertRow(Host.row(list, 1), "beach.mp4", "00:02", beach);

        shadowOf(videos).clickMenuItem(R.id.search);
        AllVideosSearch search = Host.next(AllVideosSearch.class);
        RecyclerView found = search.findViewById(R.id.my_recycler_view);
        assertEquals(2, found.getAdapter().getItemCount());
        SearchView searchView = find(search.getWindow().getDecorView(), SearchView.class);
        // The lower-case name beach.mp4 matches "BEA", so the filter ignores case and leaves one
        // row.
        searchView.setQuery("BEA", false);
        Host.idle();
        assertEquals(1, found.getAdapter().getItemCount());
        assertRow(Host.row(found, 0), "beach.mp4", "00:02", beach);

        Host.tap(Host.row(found, 0));
        // A tap on a row finishes the search screen and starts VideoMP3Activity with the file
        // path.
        assertTrue(search.isFinishing());
        VideoMP3Activity mp3 = Host.next(VideoMP3Activity.class);
        assertEquals(beach.getPath(), mp3.getIntent().getStringExtra("path"));
    }

    @Test
    public void timesAndSizesAreFormatted() {
        AllVideos videos = new AllVideos();
        // The milliseconds are cut, not rounded: 999 ms gives 00:00 and 125000 ms is 2 min 5 s.
        // Under an hour the form is mm:ss; 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("00:00", videos.formatDuration(999));
        assertEquals("02:05", videos.formatDuration(125000));
        assertEquals("59:59", videos.formatDuration(3599999));
        assertEquals("01:02:05", videos.formatDuration(3725000));
        // Zero has no unit. The units step by 1024: 1023 stays in bytes with a grouping comma,
        // 1572864 is 1.5 × 1048576 (1.5 MB), and 2L << 30 is 2 GB.
        assertEquals("0", videos.formatFileSize(0));
        assertEquals("1,023 B", videos.formatFileSize(1023));
        assertEquals("1 kB", videos.formatFileSize(1024));
        assertEquals("1.5 MB", videos.formatFileSize(1572864));
        assertEquals("2 GB", videos.formatFileSize(2L << 30));
        // The MP3 preview's total time follows the same rule.
        assertEquals("02:05", new VideoMP3Preview().formatTime(125000));
        assertEquals("01:02:05", new VideoMP3Preview().formatTime(3725000));
    }

    @Test
    public void aTapOpensTheScreenOfEachModeFromTheListAndFromTheSearch() throws Exception {
        Host.install();
        File clip = Host.video("Movies/clip.final.mp4", 1, true);
        Host.addVideo(clip, 1000);
        // Modes and screens match by index: 2 and 3 open the editor, 5 opens GrabFrame and 6 opens
        // SplitVideo.
        int[] modes = {2, 3, 5, 6};
        Class<?>[] screens = {VideoEditorActivity.class, VideoEditorActivity.class, GrabFrame.class, SplitVideo.class};
        for (int m = 0; m < modes.length; m++) {
            AllVideos videos = Host.start(AllVideos.class, new Intent().putExtra("from", modes[m]));
            RecyclerView list = videos.findViewById(R.id.my_recycler_view);
            Host.waitFor("the videos to load", 10000, () -> list.getAdapter() != null);
            Host.tap(Host.row(list, 0));
            assertOpens(screens[m], modes[m], clip, shadowOf(videos).getNextStartedActivity());

            // The same tap is checked again through the search screen, which must start the same
            // intent and finish.
            shadowOf(videos).clickMenuItem(R.id.search);
            AllVideosSearch search = Host.next(AllVideosSearch.class);
            Host.tap(Host.row(search.findViewById(R.id.my_recycler_view), 0));
            assertTrue(search.isFinishing());
            assertOpens(screens[m], modes[m], clip, shadowOf(search).getNextStartedActivity());
        }
    }

    /** The extras each screen reads: the path always; "from" for the editor and the frame grab; the name parts for 5 and 6. */
    private static void assertOpens(Class<?> screen, int mode, File clip, Intent intent) {
        // Every intent carries the path and a false "show". Mode 6 carries no "from" check. The
        // name splits at the last dot, so clip.final.mp4 gives "clip.final" and ".mp4".
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(clip.getPath(), intent.getStringExtra("path"));
        assertFalse(intent.getBooleanExtra("show", true));
        if (mode != 6) {
            assertEquals(String.valueOf(mode), intent.getStringExtra("from"));
        }
        if (mode >= 5) {
            assertEquals("clip.final", intent.getStringExtra("videoname"));
        }
        if (mode == 6) {
            assertEquals(".mp4", intent.getStringExtra("fileext"));
        }
    }

    /** The first view of the type in the tree (the search field sits in the action bar). */
    static <T extends View> T find(View view, Class<T> type) {
        // Checks a view before its children, so the first match in depth-first order wins; gives
        // null when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertRow(View row, String name, String time, File file) {
        assertEquals(name, ((TextView) row.findViewById(R.id.albumname)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.duration)).getText().toString());
        // The short test videos weigh some kB.
        assertEquals(new DecimalFormat("#,##0.#").format(file.length() / 1024.0) + " kB",
                ((TextView) row.findViewById(R.id.size)).getText().toString());
    }
}
