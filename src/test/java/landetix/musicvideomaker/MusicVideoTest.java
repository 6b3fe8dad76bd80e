/*
 * Drives the photo-to-video flow through Robolectric activities. Each test puts photos and songs
 * in place through Host, then taps from screen to screen and hands each child screen's result back
 * to PreviewPhotoActivity with Host.deliverResult. The helpers find a folder tab's grid, lay it
 * out so every cell exists, and start a preview from file paths sent as Gson JSON. They also drive
 * the save dialog, wait for the frame files in VideoMaker/temppics, and wait for the conversion's
 * end. Background work is awaited with Host.waitFor and a time limit, not by a fixed sleep.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Music Video Maker: photos and a song to an mp4 (PhotoGalleryActivity to FinalActivity). */
@RunWith(RobolectricTestRunner.class)
public class MusicVideoTest {

    /**
     * The boxes run 2, 4, 6, 8 and 10 seconds per picture. A stored speed n means 2n seconds and
     * matches box n-1; for example, speed 2 is chkfoursec.
     */
    private static final int[] SPEED_BOXES = {R.id.chktwosec, R.id.chkfoursec, R.id.chksixsec, R.id.chkeightsec, R.id.chktensec};

    @Test
    public void picksPhotosAndASongAndSavesTheSlideshow() {
        Host.install();
        // Two photos in Camera and one in Trips give the pager two tabs, with Camera first.
        Host.addImage(Host.image("DCIM/Camera/red.png", "red"), "Camera", 3);
        Host.addImage(Host.image("DCIM/Camera/green.png", "green"), "Camera", 2);
        Host.addImage(Host.image("Pictures/Trips/blue.png", "blue"), "Trips", 1);
        File song = Host.song("Music/tone.mp3", 20);
        Host.addSong(song, "Tone", "Sine");

        // SubMenu is opened with the extras the menu screen reads, and its option1 leads to
        // PhotoGalleryActivity.
        SubMenu menu = Host.start(SubMenu.class, new Intent().putExtra("i", 1).putExtra("fromname", "Music Video Maker"));
        Host.tap(menu.findViewById(R.id.option1));
        PhotoGalleryActivity gallery = Host.next(PhotoGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        // The folders load in the background and the adapter is set only when they are done, so
        // the test polls for up to 10 s.
        Host.waitFor("the photo folders", 10000, () -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Camera", pager.getAdapter().getPageTitle(0));
        Host.tap(cell(grid(gallery, "Camera"), 0));
        Host.tap(cell(grid(gallery, "Camera"), 1));
        // Switching to the second tab and idling lets its grid fragment exist for grid() to find.
        // Picks from both tabs add up: 2 + 1 shows Next(3).
        pager.setCurrentItem(1, false);
        Host.idle();
        Host.tap(cell(grid(gallery, "Trips"), 0));
        assertEquals("Next(3)", Host.nextButton(gallery).getText().toString());
        Host.tap(Host.nextButton(gallery));

        PhotoSelectActivity select = Host.next(PhotoSelectActivity.class);
        Host.tap(Host.nextButton(select));
        PreviewPhotoActivity preview = Host.next(PreviewPhotoActivity.class);

        Host.tap(preview.findViewById(R.id.timer));
        OptionsSpeed speed = Host.next(OptionsSpeed.class);
        Host.tap(speed.findViewById(R.id.chkfoursec));
        // The speed screen's result must be delivered by hand. Three photos at 4 s each give 12 s.
        Host.deliverResult(preview, speed);
        assertEquals("Total Time: 12s", Host.text(preview, R.id.totaltime));

        Host.tap(preview.findViewById(R.id.music));
        AllMusic music = Host.next(AllMusic.class);
        RecyclerView songs = music.findViewById(R.id.my_recycler_view);
        Host.waitFor("the songs", 10000, () -> songs.getAdapter() != null);
        Host.tap(Host.row(songs, 0));
        Host.deliverResult(preview, music);
        assertEquals("Tone", Host.text(preview, R.id.musicname));

        // Play: the song plays and the pictures change every 4 s.
        Host.tap(preview.findViewById(R.id.pagerlayout));
        // The first tap on pagerlayout plays the chosen song and the second tap pauses it.
        assertEquals(song.getPath(), preview.mediaPlayer.getPath());
        assertTrue(preview.mediaPlayer.isPlaying());
        // 4100 ms is just past one 4-second slide, so the pager moves from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getCurrentItem());
        Host.tap(preview.findViewById(R.id.pagerlayout));
        assertFalse(preview.mediaPlayer.isPlaying());

        save(preview, "trip");
        MusicVideoConversion conversion = conversion(preview, 3);
        finish(conversion);
        assertEquals("Done", Host.text(conversion, R.id.topname));
        assertEquals("100%", Host.text(conversion, R.id.percent));
        File video = Host.storage("Photo Video Maker/PhotoVideos/trip.mp4");
        // Three photos at 4 s each make 12000 ms, with 300 ms of leeway for encoding.
        assertEquals(12000, Host.durationMs(video), 300);
        // With a song chosen the file has an audio stream as well; the no-song case in
        // theNameMustBeGivenAndNew finds video only.
        assertEquals("video\naudio", Host.streams(video));

        Host.tap(conversion.findViewById(R.id.cancel));
        FinalActivity last = Host.next(FinalActivity.class);
        // FinalActivity takes the saved name as its title and gets the mp4 path in the imagedata
        // extra.
        assertEquals("trip", last.getSupportActionBar().getTitle().toString());
        assertEquals(video.getPath(), last.getIntent().getStringExtra("imagedata"));
    }

    @Test
    public void fewerThanThreePicksGoNoFurther() {
        Host.install();
        for (int i = 0; i < 3; i++) {
            Host.addImage(Host.storage("DCIM/Camera/" + i + ".png"), "Camera", i);
        }
        PhotoGalleryActivity gallery = Host.start(PhotoGalleryActivity.class, new Intent());
        Host.waitFor("the photo folder", 10000, () -> ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter() != null);
        Host.tap(cell(grid(gallery, "Camera"), 0));
        Host.tap(cell(grid(gallery, "Camera"), 1));
        Host.tap(Host.nextButton(gallery));
        // With two picks Next shows a toast and starts nothing.
        assertEquals("Atleast select 3 pics", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // A second tap takes a pick back.
        Host.tap(cell(grid(gallery, "Camera"), 1));
        // Tapping a picked cell again removes it, so the count drops from 2 to 1.
        assertEquals("Next(1)", Host.nextButton(gallery).getText().toString());
        // Picking cells 1 and 2 again brings the count to 3, enough to go on.
        Host.tap(cell(grid(gallery, "Camera"), 1));
        Host.tap(cell(grid(gallery, "Camera"), 2));
        Host.tap(Host.nextButton(gallery));

        PhotoSelectActivity select = Host.next(PhotoSelectActivity.class);
        RecyclerView picks = select.findViewById(R.id.my_recycler_view);
        // The close button on row 1 drops that pick on the selection screen, so 3 becomes 2. This
        // screen checks the three-photo minimum again, with its own toast.
        Host.tap(Host.row(picks, 1).findViewById(R.id.close));
        assertEquals(2, picks.getAdapter().getItemCount());
        assertEquals("Next(2)", Host.nextButton(select).getText().toString());
        Host.tap(Host.nextButton(select));
        assertEquals("Minimum 3 pics required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void atMostFiftyPicks() {
        Host.install();
        for (int i = 0; i < 51; i++) {
            // 51 photos put one more than the limit into a single folder.
            Host.addImage(Host.storage("DCIM/Camera/" + i + ".png"), "Camera", 100 - i);
        }
        PhotoGalleryActivity gallery = Host.start(PhotoGalleryActivity.class, new Intent());
        Host.waitFor("the photo folder", 10000, () -> ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter() != null);
        RecyclerView grid = grid(gallery, "Camera");
        for (int i = 0; i < 50; i++) {
            Host.tap(cell(grid, i));
        }
        assertEquals("Next(50)", Host.nextButton(gallery).getText().toString());
        // The 51st tap is refused with a toast; the overlay stays unselected and the count stays
        // at 50.
        Host.tap(cell(grid, 50));
        assertEquals("Maximum limit is 50", ShadowToast.getTextOfLatestToast());
        assertFalse(cell(grid, 50).isSelected());
        assertEquals("Next(50)", Host.nextButton(gallery).getText().toString());
        // Taking one back makes room again.
        Host.tap(cell(grid, 0));
        Host.tap(cell(grid, 50));
        assertTrue(cell(grid, 50).isSelected());
        // Dropping cell 0 and then picking cell 50 leaves the count at 50.
        assertEquals("Next(50)", Host.nextButton(gallery).getText().toString());
    }

    @Test
    public void speedSetsTheSecondsPerPicture() {
        PreviewPhotoActivity preview = preview(Host.storage("a.png"), Host.storage("b.png"), Host.storage("c.png"));
        // A fresh preview of three photos shows 6 s, that is, 2 s per photo.
        assertEquals("Total Time: 6s", Host.text(preview, R.id.totaltime));
        // Each round, the box of the current speed (index speed-2) is disabled and the next box
        // (index speed-1) is tapped. The screen closes at once and saves the int "speed" in the
        // default preferences. Example: at speed 3 the total is 3 × 2 × 3 = 18 s.
        for (int speed = 2; speed <= 5; speed++) {
            Host.tap(preview.findViewById(R.id.timer));
            OptionsSpeed options = Host.next(OptionsSpeed.class);
            // The current speed is checked and can't be tapped.
            assertFalse(options.findViewById(SPEED_BOXES[speed - 2]).isEnabled());
            Host.tap(options.findViewById(SPEED_BOXES[speed - 1]));
            assertTrue(options.isFinishing());
            assertEquals(speed, PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("speed", 0));
            Host.deliverResult(preview, options);
            assertEquals("Total Time: " + 3 * 2 * speed + "s", Host.text(preview, R.id.totaltime));
        }
        // A new screen starts at the stored speed.
        assertEquals("Total Time: 30s", Host.text(preview(Host.storage("a.png"), Host.storage("b.png"), Host.storage("c.png")), R.id.totaltime));
    }

    @Test
    public void theNameMustBeGivenAndNew() throws Exception {
        PreviewPhotoActivity preview = preview(Host.image("a.png", "red"), Host.image("b.png", "green"), Host.image("c.png", "blue"));
        // A file already named old.mp4 in the output folder makes the name "old" clash.
        assertTrue(Host.storage("Photo Video Maker/PhotoVideos/old.mp4").createNewFile());
        Host.tap(preview.findViewById(R.id.save));
        SaveVideo dialog = Host.next(SaveVideo.class);
        // An empty name is refused with a toast.
        Host.tap(dialog.findViewById(R.id.save));
        assertEquals("Enter Video Name", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.savefile)).setText("old");
        Host.tap(dialog.findViewById(R.id.save));
        assertEquals("File exist with same name", ShadowToast.getTextOfLatestToast());
        // After a refused name the dialog stays open, even after 200 ms of idle time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isFinishing());
        // Cancel: nothing is made.
        Host.tap(dialog.findViewById(R.id.cancel));
        Host.deliverResult(preview, dialog);
        // A cancelled dialog starts no conversion, so the wait dialog stays hidden.
        assertFalse(preview.convertWaitDialog.isShowing());

        save(preview, "new");
        // The wait dialog shows while the preview writes the frames.
        assertTrue(preview.convertWaitDialog.isShowing());
        finish(conversion(preview, 3));
        // No song: the pictures only, 2 s each.
        File video = Host.storage("Photo Video Maker/PhotoVideos/new.mp4");
        // Three photos at the default 2 s make 6000 ms.
        assertEquals(6000, Host.durationMs(video), 300);
        assertEquals("video", Host.streams(video));
    }

    @Test
    public void aFailedPhotoStopsTheSaveAndTheNextSaveStartsOver() {
        // This path is never made into an image, so the second photo fails to load.
        File missing = Host.storage("b.png");
        PreviewPhotoActivity preview = preview(Host.image("a.png", "red"), missing, Host.image("c.png", "blue"));
        save(preview, "again");
        // The failed save hides the wait dialog and starts no conversion screen.
        Host.waitFor("the failed photo", 30000, () -> !preview.convertWaitDialog.isShowing());
        assertNull(shadowOf(preview).getNextStartedActivity());
        File frames = new File(preview.getExternalFilesDir(null), "VideoMaker/temppics");
        // After the failure the frames already written are deleted, so temppics ends up empty.
        Host.waitFor("the frames to go", 5000, () -> frames.list().length == 0);

        // The photo is back: saving again makes every frame.
        Host.image("b.png", "green");
        save(preview, "again");
        finish(conversion(preview, 3));
    }

    @Test
    public void cancelDeletesTheOutput() {
        PreviewPhotoActivity preview = preview(Host.image("a.png", "red"), Host.image("b.png", "green"),
                Host.image("c.png", "blue"), Host.image("d.png", "white"));
        Host.tap(preview.findViewById(R.id.timer));
        OptionsSpeed speed = Host.next(OptionsSpeed.class);
        // Four photos at 10 s each make a 40 s video.
        Host.tap(speed.findViewById(R.id.chktensec));
        Host.deliverResult(preview, speed);
        save(preview, "long");
        MusicVideoConversion conversion = conversion(preview, 4);
        File video = Host.storage("Photo Video Maker/PhotoVideos/long.mp4");
        SeekBar progress = conversion.findViewById(R.id.seekbarpercent);
        // While the conversion runs, the output mp4 already exists and the percent label matches
        // the seek bar.
        Host.waitFor("the progress", 30000, () -> progress.getProgress() > 0);
        assertTrue(video.exists());
        assertEquals(progress.getProgress() + "%", Host.text(conversion, R.id.percent));
        // Back does nothing while it runs.
        conversion.onBackPressed();
        assertFalse(conversion.isFinishing());
        Host.tap(conversion.findViewById(R.id.cancel));
        assertTrue(conversion.cancelDialog.isShowing());
        assertEquals("Do you want to cancel ?", ((TextView) conversion.cancelDialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the cancel deletes the partial mp4 and the frames and sets result code 4.
        // Once that result is delivered, the preview resets currentConvertIndex to 0.
        Host.tap(conversion.cancelDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Host.waitFor("the cancel", 10000, conversion::isFinishing);
        assertFalse(video.exists());
        assertEquals(0, new File(conversion.getExternalFilesDir(null), "VideoMaker/temppics").list().length);
        assertEquals(4, shadowOf(conversion).getResultCode());
        Host.deliverResult(preview, conversion);
        assertEquals(0, preview.currentConvertIndex);
    }

    // ---- helpers ----

    /** The grid of the gallery's tab for the folder. */
    private static RecyclerView grid(PhotoGalleryActivity gallery, String folder) {
        // Only fragments the manager holds are searched, matched on their "bucketname" argument.
        // That is why the Trips tab is shown and idled before its grid is used.
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhotoGridFragment && folder.equals(fragment.getArguments().getString("bucketname"))) {
                return ((PhotoGridFragment) fragment).recyclerView;
            }
        }
        // Fails the test when no tab has that folder name.
        throw new AssertionError("no tab " + folder);
    }

    /** The pick overlay of the grid's photo at the position (the grid laid out tall enough for all). */
    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out. A
        // fixed 1080 by 8000 layout binds every cell the tests tap, up to position 50.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 8000);
        // The selector overlay takes the pick taps and holds the selected state the tests check.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selector);
    }

    /** PreviewPhotoActivity on the photos, as PhotoSelectActivity starts it. */
    private static PreviewPhotoActivity preview(File... photos) {
        // Only the data path of each BucketInfo is set; the list goes as Gson JSON in the
        // "nextalbumarraypreview" extra.
        ArrayList<BucketInfo> picks = new ArrayList<>();
        for (File photo : photos) {
            BucketInfo pick = new BucketInfo();
            pick.data = photo.getPath();
            picks.add(pick);
        }
        return Host.start(PreviewPhotoActivity.class, new Intent().putExtra("nextalbumarraypreview", new Gson().toJson(picks)));
    }

    /** "Save As Video" with the name, through SaveVideo. */
    private static void save(PreviewPhotoActivity preview, String name) {
        Host.tap(preview.findViewById(R.id.save));
        SaveVideo dialog = Host.next(SaveVideo.class);
        ((EditText) dialog.findViewById(R.id.savefile)).setText(name);
        Host.tap(dialog.findViewById(R.id.save));
        // 100 ms of idle time lets the dialog finish after a valid name, before its result goes
        // back to the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.deliverResult(preview, dialog);
    }

    /**
     * Waits for the preview's frames and MusicVideoConversion, checks that each photo has its frame, and starts
     * the conversion.
     */
    private static MusicVideoConversion conversion(PreviewPhotoActivity preview, int photos) {
        // The preview starts MusicVideoConversion only after its frames are written. peek leaves
        // that intent queued so Host.next can still take it.
        Host.waitFor("the frames", 30000, () -> shadowOf(preview).peekNextStartedActivity() != null);
        File frames = new File(preview.getExternalFilesDir(null), "VideoMaker/temppics");
        for (int i = 1; i <= photos; i++) {
            // The names are videoslide_0001.png to videoslide_000N.png; with the fixed "000"
            // prefix this check fits fewer than ten photos.
            assertTrue("frame " + i, new File(frames, "videoslide_000" + i + ".png").exists());
        }
        return Host.next(MusicVideoConversion.class);
    }

    /** Lets the conversion finish, so that no ffmpeg is left running. */
    private static void finish(MusicVideoConversion conversion) {
        // The cancel button's text turning to "Preview Video" marks the end; the wait allows up to
        // 60 s.
        Host.waitFor("the conversion", 60000, () -> Host.text(conversion, R.id.cancel).equals("Preview Video"));
    }
}
