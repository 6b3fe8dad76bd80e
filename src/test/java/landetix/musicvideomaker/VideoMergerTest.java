/*
 * Drives the video-merging screens end to end under Robolectric. Clips are made with the machine's
 * ffmpeg and registered with a date. The tests walk the picker grid, the ordering list, the
 * preview and the save screen, then check the merged file's length, streams and pixel colours.
 * Input events and posted work only take effect once the main looper is idled or waited on, so
 * each step is followed by a tap helper, an idle or a wait before anything is asserted. The cases
 * cover the 2-to-5 selection limits, picks and order surviving recreation, and an unreadable clip
 * ending the merge.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import landetix.musicvideomaker.videomerger.PreviewVideoMerger;
import landetix.musicvideomaker.videomerger.VideoMergerConversion;
import landetix.musicvideomaker.videomerger.VideoMergerVideos;
import landetix.musicvideomaker.videomerger.VideosSelectActivity;

/** Video Merger: pick 2 to 5 videos, order them, preview, name, merge (VideoMergerVideos on). */
@RunWith(RobolectricTestRunner.class)
public class VideoMergerTest {

    @Test
    public void mergesTwoClipsInThePickedOrder() throws Exception {
        Host.install();
        // Red lasts 2 s and blue 3 s, so the merged file should last 5 s. Their dateAdded values,
        // 2 and 1, put red ahead of blue in the grid.
        clip("red", "320x240", 2, 2);
        // Blue, picked first, is larger: red is fitted into blue's frame.
        clip("blue", "640x360", 3, 1);
        // With these extras, tapping option1 must lead to VideoMergerVideos, which Host.next
        // checks.
        SubMenu menu = Host.start(SubMenu.class, new Intent().putExtra("i", 5).putExtra("fromname", "Video Merger"));
        Host.tap(menu.findViewById(R.id.option1));
        VideoMergerVideos grid = Host.next(VideoMergerVideos.class);
        RecyclerView list = loaded(grid);
        // Newest first: red, blue. The user picks blue, then red.
        Host.tap(list.getChildAt(1).findViewById(R.id.selector));
        Host.tap(list.getChildAt(0).findViewById(R.id.selector));
        // The button shows the selection count, so two picks give Next(2).
        assertEquals("Next(2)", Host.nextButton(grid).getText().toString());
        Host.tap(Host.nextButton(grid));
        VideosSelectActivity selected = Host.next(VideosSelectActivity.class);
        Host.tap(Host.nextButton(selected));
        PreviewVideoMerger preview = Host.next(PreviewVideoMerger.class);
        // The preview plays the clips one after another.
        ShadowVideoView player = shadowOf((VideoView) preview.findViewById(R.id.image));
        assertTrue(player.getVideoURIString().endsWith("blue.mp4"));
        // Robolectric plays no media, so the completion callback is fired by hand. The player must
        // then have switched to the second clip.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(player.getVideoURIString().endsWith("red.mp4"));

        Host.tap(preview.findViewById(R.id.mergervideo));
        SaveMP3 save = Host.next(SaveMP3.class);
        ((EditText) save.findViewById(R.id.savefile)).setText("joined");
        Host.tap(save.findViewById(R.id.save));
        // Runs 200 ms of the save screen's posted work before its result is handed back to the
        // preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.deliverResult(preview, save);
        VideoMergerConversion conversion = Host.next(VideoMergerConversion.class);
        Button button = conversion.findViewById(R.id.cancel);
        TextView label = conversion.findViewById(R.id.topname);
        // A one-element array lets the anonymous watcher write to it. It keeps the highest percent
        // seen.
        int[] mergeProgress = {0};
        ((TextView) conversion.findViewById(R.id.percent)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable shown) {
                // Percents shown while the label reads anything else are not counted.
                if (label.getText().toString().equals("Merging videos...")) {
                    mergeProgress[0] = Math.max(mergeProgress[0], Integer.parseInt(shown.toString().replace("%", "")));
                }
            }
        });
        // The cancel button's text turns to Preview when the job ends. The wait allows up to 2
        // minutes.
        Host.waitFor("the merge", 120000, () -> button.getText().toString().equals("Preview"));
        // The merge's progress is measured against both clips, not the last one (5 s of 2 s: 250%).
        assertTrue(mergeProgress[0] > 0 && mergeProgress[0] <= 105);
        assertEquals("Done", label.getText().toString());
        File out = Host.storage("Photo Video Maker/VideoMerger/joined.mp4");
        // 3 s of blue plus 2 s of red is 5000 ms, with 300 ms allowed either way.
        assertEquals(5000, Host.durationMs(out), 300);
        // One video stream and one audio stream, listed in that order, one per line.
        assertEquals("video\naudio", Host.streams(out));
        // At 0.5 s the output is still inside blue, the first clip.
        assertEquals("blue", colourAt(out, 0.5));
        // Red keeps its shape in blue's frame: bars at the sides.
        assertEquals("red", colourAt(out, 4.5, "crop=2:2:320:180"));
        // At 4.5 s red is playing, since blue ends at 3 s. Red's 320x240 fitted to a height of 360
        // is 480 wide, which leaves (640-480)/2 = 80 px bars. The pixel at x=20 falls in the left
        // bar, while x=320 is in the centre.
        assertEquals("black", colourAt(out, 4.5, "crop=2:2:20:180"));
        File temp = new File(conversion.getExternalFilesDir(null), "VideoMerger/tempvideos");
        // The temporary clips must be removed once the merge is done. The wait allows up to 10 s.
        Host.waitFor("the temporary files to go", 10000, () -> temp.list().length == 0);

        Host.tap(button);
        FinalActivity done = Host.next(FinalActivity.class);
        // FinalActivity receives the merged file's path under the imagedata extra.
        assertEquals(out.getPath(), done.getIntent().getStringExtra("imagedata"));
    }

    @Test
    public void takesTwoToFiveVideos() throws Exception {
        Host.install();
        String[] colours = {"red", "green", "blue", "yellow", "white", "black"};
        for (int i = 0; i < 6; i++) {
            // dateAdded runs from 6 down to 1, so the grid keeps the array's order: red first,
            // black last.
            clip(colours[i], 1, 6 - i);
        }
        VideoMergerVideos grid = Host.start(VideoMergerVideos.class, new Intent());
        RecyclerView list = loaded(grid);
        Host.tap(list.getChildAt(0).findViewById(R.id.selector));
        Host.tap(Host.nextButton(grid));
        // A single pick is refused with a toast, and no activity is started.
        assertEquals("Select atleast 2 videos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
        // Picks rows 1 to 5. The sixth pick overall is black in row 5, which hits the limit and
        // stays unselected.
        for (int i = 1; i < 6; i++) {
            Host.tap(list.getChildAt(i).findViewById(R.id.selector));
        }
        assertEquals("Maximum limit is 5", ShadowToast.getTextOfLatestToast());
        assertFalse(list.getChildAt(5).findViewById(R.id.selector).isSelected());
        assertEquals("Next(5)", Host.nextButton(grid).getText().toString());

        Host.tap(Host.nextButton(grid));
        VideosSelectActivity selected = Host.next(VideosSelectActivity.class);
        RecyclerView chosen = selected.findViewById(R.id.my_recycler_view);
        assertEquals(5, chosen.getAdapter().getItemCount());
        // Closes the top row four times, which leaves one of the five.
        for (int i = 0; i < 4; i++) {
            Host.tap(chosen.getChildAt(0).findViewById(R.id.close));
        }
        assertEquals("Next(1)", Host.nextButton(selected).getText().toString());
        // The ordering screen applies its own minimum of 2, separate from the grid's.
        Host.tap(Host.nextButton(selected));
        assertEquals("Minimum 2 videos required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selected).getNextStartedActivity());
    }

    @Test
    public void removalAndOrderReachTheMergeAndSurviveRecreation() throws Exception {
        Host.install();
        // Dates 3, 2 and 1 give the grid order red, green, blue.
        File red = clip("red", 1, 3);
        clip("green", 1, 2);
        File blue = clip("blue", 1, 1);
        // Built with a controller instead of Host.start so that recreate() can be called on it.
        ActivityController<VideoMergerVideos> gridScreen = Robolectric.buildActivity(VideoMergerVideos.class, new Intent()).setup();
        RecyclerView list = loaded(gridScreen.get());
        for (int i = 0; i < 3; i++) {
            Host.tap(list.getChildAt(i).findViewById(R.id.selector));
        }
        // Recreation saves and restores the state, and all three picks must survive it.
        gridScreen.recreate();
        VideoMergerVideos grid = gridScreen.get();
        list = loaded(grid);
        assertEquals("Next(3)", Host.nextButton(grid).getText().toString());
        for (int i = 0; i < 3; i++) {
            assertTrue(list.getChildAt(i).findViewById(R.id.selector).isSelected());
        }

        Host.tap(Host.nextButton(grid));
        // Starts the ordering screen from the intent the grid sent, again through a controller so
        // it can be recreated.
        ActivityController<VideosSelectActivity> selectScreen = Robolectric.buildActivity(VideosSelectActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup();
        RecyclerView chosen = selectScreen.get().findViewById(R.id.my_recycler_view);
        Host.idle();
        // The list starts in pick order: red, green, blue.
        assertEquals("green.mp4", name(chosen, 1));
        // Removing green leaves red and blue.
        Host.tap(chosen.getChildAt(1).findViewById(R.id.close));
        // Dragging red from row 0 past blue in row 1 gives blue, red.
        drag(chosen, 0, 1);
        selectScreen.recreate();
        VideosSelectActivity selected = selectScreen.get();
        assertEquals("Next(2)", Host.nextButton(selected).getText().toString());
        chosen = selected.findViewById(R.id.my_recycler_view);
        Host.idle();
        assertEquals("blue.mp4", name(chosen, 0));
        assertEquals("red.mp4", name(chosen, 1));

        Host.tap(Host.nextButton(selected));
        PreviewVideoMerger preview = Host.next(PreviewVideoMerger.class);
        // The preview receives the paths in the final order, under the path extra.
        assertArrayEquals(new String[]{blue.getPath(), red.getPath()}, preview.getIntent().getStringArrayExtra("path"));
    }

    @Test
    public void aClipThatCannotBeReadEndsTheMergeWithAnError() throws Exception {
        Host.install();
        File red = clip("red", 1, 2);
        File broken = Host.storage("Movies/broken.mp4");
        // The second clip is an 8-byte file that holds no playable video.
        Files.write(broken.toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        VideoMergerConversion conversion = Host.start(VideoMergerConversion.class, new Intent()
                .putExtra("path", new String[]{red.getPath(), broken.getPath()})
                .putExtra("filePath", Host.storage("Photo Video Maker/VideoMerger/joined.mp4").getPath())
                .putExtra("videoName", "joined"));
        // The wait allows up to 60 s for the error toast.
        Host.waitFor("the error", 60000, () -> "Error occured".equals(ShadowToast.getTextOfLatestToast()));
        // After the error, the keep-screen-on window flag must be cleared.
        assertEquals(0, conversion.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Once the merge has failed, back finishes the screen.
        conversion.onBackPressed();
        assertTrue(conversion.isFinishing());
    }

    @Test
    public void stateSavedBeforeTheMenuIsBuiltIsRestored() {
        Host.install();
        Bundle state = new Bundle();
        // State is saved after create and start only, so the activity never reached resume.
        // setup(state) then restores it into a fresh activity, which must show Next(0).
        Robolectric.buildActivity(VideoMergerVideos.class, new Intent()).create().start().saveInstanceState(state);
        VideoMergerVideos grid = Robolectric.buildActivity(VideoMergerVideos.class, new Intent()).setup(state).get();
        assertEquals("Next(0)", Host.nextButton(grid).getText().toString());
    }

    // ---- helpers ----

    /** A 320x240 clip of one colour with a tone, named after the colour, in the MediaStore. */
    private static File clip(String colour, int seconds, long dateAdded) {
        return clip(colour, "320x240", seconds, dateAdded);
    }

    private static File clip(String colour, String size, int seconds, long dateAdded) {
        File file = Host.storage("Movies/" + colour + ".mp4");
        // Two lavfi inputs make the clip: a solid colour at 25 fps and a 440 Hz sine, each lasting
        // the given seconds. -shortest stops the output at the shorter of the two.
        Host.ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=" + size + ":r=25:d=" + seconds,
                "-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        // The dateAdded value decides the clip's place in the picker grid.
        Host.addVideo(file, dateAdded);
        return file;
    }

    /** The main colour of the frame at the time, read from a 1x1 PPM. */
    private static String colourAt(File video, double seconds) throws Exception {
        // Scaling to 1x1 blends the whole frame into one pixel.
        return colourAt(video, seconds, "scale=1:1");
    }

    /** The colour of the frame at the time, of the last pixel that the filter leaves. */
    private static String colourAt(File video, double seconds, String toOnePixel) throws Exception {
        File frame = Host.storage("frame.ppm");
        // -ss is placed before -i, so ffmpeg seeks in the input. Exactly one frame is written, as
        // rgb24 PPM.
        Host.ffmpeg("-ss", String.valueOf(seconds), "-i", video.getPath(), "-frames:v", "1", "-vf", toOnePixel,
                "-pix_fmt", "rgb24", frame.getPath());
        byte[] ppm = Files.readAllBytes(frame.toPath());
        // A binary PPM ends with its pixel data, so the last three bytes are the last pixel's R, G
        // and B. & 255 turns the signed bytes into the range 0..255.
        int r = ppm[ppm.length - 3] & 255, g = ppm[ppm.length - 2] & 255, b = ppm[ppm.length - 1] & 255;
        // A channel sum below 60 reads as black. Otherwise the largest channel wins. For example,
        // 250,5,5 is red and 10,10,10 is black.
        return r + g + b < 60 ? "black" : r > g && r > b ? "red" : g > b ? "green" : "blue";
    }

    /** The grid, once the videos are loaded and laid out in the window. */
    private static RecyclerView loaded(VideoMergerVideos grid) {
        RecyclerView list = grid.findViewById(R.id.my_recycler_view);
        // The adapter is set once the videos have loaded. The wait allows up to 10 s.
        Host.waitFor("the videos", 10000, () -> list.getAdapter() != null);
        // Idling lets the rows be laid out, so getChildAt can find them.
        Host.idle();
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // getChildAt indexes the attached rows. The position only matches the adapter position
        // while every row is on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.albumname)).getText().toString();
    }

    /** Long-presses a row and drags it half a row past another, as the user does. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        View target = list.getChildAt(to);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The offset is 1.5 times the distance between the rows, so the finger ends half a row
        // beyond the target's centre.
        float dx = (target.getLeft() - row.getLeft()) * 1.5f;
        float dy = (target.getTop() - row.getTop()) * 1.5f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1 s exceeds the platform's long-press timeout, so the press counts as a
        // long-press before the moves begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten steps of a tenth each, with 20 ms idles between them, give gradual motion.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y + dy * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idles after the release so the move can settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
