/*
 * Drives the saved-files screens under Robolectric: SavedFilesOptions offers a button per output
 * folder, SavedVideos or SavedVideoMP3 lists that folder newest first, and each row opens, plays
 * or deletes its file. The saved helper writes media under "Photo Video Maker/<folder>" with a
 * chosen modification time, so row order can be checked apart from names. Each flow taps from
 * screen to screen and reads rows only after loaded sees the loading dialog close. The permission
 * test skips Host.install and answers each storage request itself, denying again after every
 * grant.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Saved Files: SavedFilesOptions, SavedVideos and SavedVideoMP3 with MoreOptions. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    /**
     * Parallel to FOLDERS: the button at index i lists the folder at index i. The MP3 button is
     * left out because it opens SavedVideoMP3 on its own VideoMP3 folder.
     */
    private static final int[] BUTTONS = {R.id.musicvideo, R.id.videoeditor, R.id.reversevideo, R.id.videomerger,
            R.id.splitvideo};
    private static final String[] FOLDERS = {"PhotoVideos", "VideoEditor", "ReverseVideo", "VideoMerger", "SplitVideo"};

    /** A file made by ffmpeg in the app's folder, with the given modification time (seconds). */
    private static File saved(String folder, String name, double seconds, long modified) {
        String path = "Photo Video Maker/" + folder + "/" + name;
        // Names ending in .mp3 become a song, anything else a video of the given length in
        // seconds.
        File file = name.endsWith(".mp3") ? Host.song(path, seconds) : Host.video(path, seconds, true);
        // setLastModified takes milliseconds, so 1_700_000_000 s becomes 1_700_000_000_000 ms; it
        // returns false on failure, and the assertion stops a test whose row order would then be
        // left to chance.
        assertTrue(file.setLastModified(modified * 1000));
        return Host.register(file);
    }

    private static SavedFilesOptions options() {
        SavedFilesOptions options = Host.start(SavedFilesOptions.class, new Intent());
        // The wait dialog closes when the interstitial fails to load.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return options;
    }

    private static RecyclerView loaded(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // Reading before the latest dialog closes could see no adapter or a partial list; the wait
        // gives up after 20 s.
        Host.waitFor("the list to load", 20000, () -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void savedMusicVideosListNewestFirstOpenAndDelete() throws Exception {
        Host.install();
        // Made newest first, and the names sort the other way: only the times give the order.
        File newer = saved("PhotoVideos", "recent.mp4", 3, 1_700_000_000L);
        // Two seconds long against three, so the duration labels also tell the rows apart.
        File older = saved("PhotoVideos", "old.mp4", 2, 1_600_000_000L);

        // From the home tile.
        MainActivity home = Host.start(MainActivity.class, new Intent());
        Host.tap(home.findViewById(R.id.savedfiles));
        SavedFilesOptions options = Host.next(SavedFilesOptions.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Host.tap(options.findViewById(R.id.musicvideo));
        SavedVideos videos = Host.next(SavedVideos.class);
        RecyclerView list = loaded(videos);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = Host.row(list, 0);
        assertEquals("recent.mp4", text(first, R.id.albumname));
        assertEquals("00:03", text(first, R.id.duration));
        assertEquals("old.mp4", text(Host.row(list, 1), R.id.albumname));
        assertEquals("00:02", text(Host.row(list, 1), R.id.duration));
        ImageView thumbnail = Host.row(list, 0).findViewById(R.id.iconImg);
        // The thumbnail comes later than the row text, so the test polls for a drawable for up to
        // 10 s.
        Host.waitFor("the thumbnail", 10000, () -> thumbnail.getDrawable() != null);

        Host.tap(first);
        Intent view = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content Uri that it may read, and that opens the saved file.
        assertEquals("content", view.getData().getScheme());
        assertEquals("video/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the Uri back through the content resolver and matching bytes proves it points at
        // the newer file, not only that it has the right form.
        try (InputStream in = Host.app().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(newer.toPath()), in.readAllBytes());
        }

        // Deleting the second row, the older file, must remove it from disk and shrink the same
        // adapter in place, leaving the newer file first.
        Host.tap(Host.row(list, 1).findViewById(R.id.delete));
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("recent.mp4", text(Host.row(list, 0), R.id.albumname));
    }

    @Test
    public void eachButtonListsItsOwnFolderAndAnEmptyFolderSaysSo() {
        Host.install();
        // Starts at 1 so PhotoVideos stays empty and the first button meets the empty case.
        for (int i = 1; i < FOLDERS.length; i++) {
            saved(FOLDERS[i], FOLDERS[i] + ".mp4", 1, 1_600_000_000L);
        }
        SavedFilesOptions options = options();
        for (int i = 0; i < BUTTONS.length; i++) {
            // Cleared before each tap so the null check below only sees a toast from this tap.
            ShadowToast.reset();
            Host.tap(options.findViewById(BUTTONS[i]));
            RecyclerView list = loaded(Host.next(SavedVideos.class));
            if (i == 0) {
                // No music video saved yet.
                assertNull(list.getAdapter());
                assertEquals("No Saved Videos", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(1, list.getAdapter().getItemCount());
                assertEquals(FOLDERS[i] + ".mp4", text(Host.row(list, 0), R.id.albumname));
                assertNull(ShadowToast.getTextOfLatestToast());
            }
        }
        // The parent of a dummy path "x" is the PhotoVideos folder; making it, still empty, must
        // give the same toast as when it was missing.
        Host.storage("Photo Video Maker/PhotoVideos/x").getParentFile().mkdirs();
        ShadowToast.reset();
        Host.tap(options.findViewById(R.id.musicvideo));
        assertNull(loaded(Host.next(SavedVideos.class)).getAdapter());
        assertEquals("No Saved Videos", ShadowToast.getTextOfLatestToast());
        Host.tap(options.findViewById(R.id.videomp3));
        assertNull(loaded(Host.next(SavedVideoMP3.class)).getAdapter());
        assertEquals("No Saved Files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedMp3ListsNewestFirstPlaysAndDeletes() {
        Host.install();
        // The newer MP3 is the shorter one and sorts last by name, so only the times put it first.
        File newer = saved("VideoMP3", "recent.mp3", 1, 1_700_000_000L);
        File older = saved("VideoMP3", "old.mp3", 2, 1_600_000_000L);

        SavedFilesOptions options = options();
        Host.tap(options.findViewById(R.id.videomp3));
        SavedVideoMP3 mp3 = Host.next(SavedVideoMP3.class);
        RecyclerView list = loaded(mp3);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("recent.mp3", text(Host.row(list, 0), R.id.albumname));
        assertEquals("old.mp3", text(Host.row(list, 1), R.id.albumname));

        // A row tap opens MoreOptions instead of playing; its Play button finishes it, and
        // delivering its result to the list starts mp3.player.
        Host.tap(Host.row(list, 1));
        MoreOptions more = Host.next(MoreOptions.class);
        Host.tap(more.findViewById(R.id.play));
        assertTrue(more.isFinishing());
        Host.deliverResult(mp3, more);
        assertNotNull(mp3.player);
        assertTrue(mp3.player.isPlaying());

        Host.tap(Host.row(list, 0));
        more = Host.next(MoreOptions.class);
        Host.tap(more.findViewById(R.id.delete));
        Host.deliverResult(mp3, more);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals("MP3 File Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("old.mp3", text(Host.row(list, 0), R.id.albumname));
    }

    @Test
    public void withoutStorageEachButtonAsksAndOnlyTheGrantOpensIt() {
        // Six buttons here, the MP3 one at index 1; from holds the "from" extra expected for each,
        // with null where the MP3 screen gets none.
        int[] buttons = {R.id.musicvideo, R.id.videomp3, R.id.videoeditor, R.id.reversevideo, R.id.videomerger,
                R.id.splitvideo};
        String[] from = {"musicvideo", null, "videoeditor", "reversevideo", "videomerger", "splitvideo"};
        SavedFilesOptions options = options();
        for (int i = 0; i < buttons.length; i++) {
            Host.tap(options.findViewById(buttons[i]));
            // A denial must start nothing; the second tap, answered with a grant, opens the list.
            assertEquals(i + 1, Host.answerPermissions(options, false));
            assertNull(shadowOf(options).getNextStartedActivity());
            Host.tap(options.findViewById(buttons[i]));
            assertEquals(i + 1, Host.answerPermissions(options, true));
            Intent next = shadowOf(options).getNextStartedActivity();
            // Index 1 is the MP3 button and opens SavedVideoMP3; the others open SavedVideos.
            assertEquals((i == 1 ? SavedVideoMP3.class : SavedVideos.class).getName(), next.getComponent().getClassName());
            assertEquals(from[i], next.getStringExtra("from"));
            // Taking the permission back makes the next button ask again instead of going straight
            // through.
            shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
