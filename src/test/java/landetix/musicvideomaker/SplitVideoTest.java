/*
 * Checks that SplitVideo, reached from the video picker or from its search, cuts a clip at the
 * time shown under the seek bar into two files in "Photo Video Maker/SplitVideo". Sources come
 * from GrabFrameTest.greyVideo, and the first test reads the start time of part 2 back from the
 * grey of its first frame. The split helper taps Split, waits for the "Success" toast and returns
 * exactly two outputs sorted by name, part 1 before part 2. The second test adds the refusal while
 * playing and hour-long times shown as hh:mm:ss.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import landetix.musicvideomaker.splitvideo.SplitVideo;

/**
 * Split Video: SubMenu → AllVideos ("from" 6) or its search → SplitVideo, which cuts the video at
 * the shown time into two parts. Shares the player helpers of GrabFrameTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitVideoTest {

    @Test
    public void splitsAtTheDraggedTimeIntoTwoPartsWithProgress() {
        Host.install();
        File source = GrabFrameTest.greyVideo("Movies/Beach day.mp4", "nullsrc=s=320x240:r=25:d=4", "16+50*T", true);
        Host.addVideo(source, 1000);
        Host.tap(Host.row(Host.videoPicker(7, "Split Video").findViewById(R.id.my_recycler_view), 0));
        SplitVideo split = Host.next(SplitVideo.class);
        assertEquals(String.valueOf(Host.durationMs(source)), split.getIntent().getStringExtra("duration"));
        assertEquals("Split Video", split.getSupportActionBar().getTitle().toString());
        GrabFrameTest.prepare(split, source);
        assertEquals("00:04", Host.text(split, R.id.endtime));

        // 0.62 of the bar on a 4000 ms clip is about 2480 ms; the label shows whole seconds,
        // 00:02.
        int position = GrabFrameTest.drag(split.findViewById(R.id.discreteseekbar), 0.62);
        assertTrue("position " + position, position > 2000 && position < 3000);
        assertEquals("00:02", Host.text(split, R.id.starttime));

        File[] parts = split(split);
        assertTrue(parts[0].getName(), parts[0].getName().matches("Beach day_1_\\d+\\.mp4"));
        assertTrue(parts[1].getName(), parts[1].getName().matches("Beach day_2_\\d+\\.mp4"));
        // The cut is at the shown whole second: part 2 starts with the frame at 2 s.
        assertEquals(2000, Host.durationMs(parts[0]), 100);
        // Together the parts must cover the source within 100 ms, so nothing is lost or repeated
        // at the cut.
        assertEquals(Host.durationMs(source), Host.durationMs(parts[0]) + Host.durationMs(parts[1]), 100);
        assertEquals("video\naudio", Host.streams(parts[1]));
        File first = Host.storage("first.jpg");
        Host.ffmpeg("-i", parts[1].getPath(), "-frames:v", "1", first.getPath());
        // Scaled by 219/255 and divided by the 50 of "16+50*T", the grey should read 2.0, the
        // second at which part 2 begins.
        assertEquals(2.0, GrabFrameTest.grey(first) * 219 / 255.0 / 50, 0.05);

        // The bar moved with ffmpeg's progress against the "duration" the list handed on.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Splitting audio...", shadowOf(progress).getTitle().toString());
        assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 40);
        assertFalse(progress.isShowing());
    }

    @Test
    public void fromTheSearchRefusesWhilePlayingAndSplitsPastAnHourOncePaused() {
        Host.install();
        // 3730 s at one frame a second is 1 h 2 min 10 s, hence "3730000" ms and the end label
        // "01:02:10"; a 64x48 frame keeps the file small.
        File source = GrabFrameTest.greyVideo("Movies/long.mp4", "nullsrc=s=64x48:r=1:d=3730", "16", false);
        Host.addVideo(source, 1000);
        shadowOf(Host.videoPicker(7, "Split Video")).clickMenuItem(R.id.search);
        AllVideosSearch search = Host.next(AllVideosSearch.class);
        Host.tap(Host.row(search.findViewById(R.id.my_recycler_view), 0));
        SplitVideo split = Host.next(SplitVideo.class);
        assertEquals("3730000", split.getIntent().getStringExtra("duration"));
        GrabFrameTest.prepare(split, source);
        assertEquals("01:02:10", Host.text(split, R.id.endtime));

        View screen = split.findViewById(R.id.imagevideo);
        VideoView video = split.findViewById(R.id.image);
        Host.tap(screen);
        assertTrue(video.isPlaying());
        // Kept to prove the refused tap opens no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        Host.tap(split.findViewById(R.id.splitvideo));
        assertEquals("Please pause the video before split", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Photo Video Maker/SplitVideo").exists());

        // The phone plays on to 1:02:05.5; the label follows, then the user pauses.
        video.seekTo(3725500);
        // A second of idle lets the label catch up with the new position: 3725500 ms shows as
        // 01:02:05, the fraction dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("01:02:05", Host.text(split, R.id.starttime));
        Host.tap(screen);
        assertFalse(video.isPlaying());

        File[] parts = split(split);
        // The cut falls at the shown 3725 s, leaving 5 s for part 2; the 1000 ms tolerance is one
        // frame at 1 fps.
        assertEquals(3725000, Host.durationMs(parts[0]), 1000);
        assertEquals(5000, Host.durationMs(parts[1]), 1000);
    }

    /** Taps Split, waits for ffmpeg, and returns the two parts in the SplitVideo folder, in order. */
    private static File[] split(SplitVideo split) {
        Host.tap(split.findViewById(R.id.splitvideo));
        Host.waitFor("the split", 30000, () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // The folder is the parent of a dummy path "x"; two files only means nothing else was
        // written there.
        File[] parts = Host.storage("Photo Video Maker/SplitVideo/x").getParentFile().listFiles();
        assertEquals(2, parts.length);
        // Names share "<title>_" up to the part number, so sorting puts _1_ before _2_.
        Arrays.sort(parts);
        return parts;
    }
}
