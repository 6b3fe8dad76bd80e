/*
 * Tests VideoEditorActivity in its edit ("from" "2") and reverse ("3") modes, the SaveMP3 name
 * dialog it opens, and the VideoEditorConversion that writes the output. setUp makes a new 4 s
 * clip with ffmpeg and keeps its length, which x needs to place values on the RangeSeekBar, so
 * drags rely on setUp having run. The user-step helpers chain: openEditor or editor start the
 * screen, prepared fires the player's prepared callback, setRange drags both thumbs, save names
 * the file and runs the conversion to its end, and preview opens the result. Outputs are checked
 * by streams, duration and, for reverse, grey frames.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import landetix.musicvideomaker.rangeseekbar.RangeSeekBar;

/** Video Editor (trim a range) and Reverse Video: VideoEditorActivity, SaveMP3, VideoEditorConversion. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    private File clip;
    /**
     * Clip length in ms; the end thumb starts there, and x uses it as the top of the bar's range.
     */
    private long length;

    @Before
    public void setUp() throws Exception {
        Host.install();
        clip = clip("DCIM/clip.mp4");
        Host.addVideo(clip, 1000);
        length = Host.durationMs(clip);
    }

    @Test
    public void editVideoSavesTheChosenRange() {
        VideoEditorActivity editor = openEditor(3, "Video Editor");
        assertEquals("Edit Video", editor.getSupportActionBar().getTitle().toString());
        setRange(editor, 1200, 3200);
        VideoEditorConversion conversion = save(editor, "cut");
        File out = Host.storage("Photo Video Maker/VideoEditor/cut.mp4");
        assertEquals("video\naudio", Host.streams(out));
        // The range 1200–3200 ms is cut at whole seconds, 1 to 3 s, which gives the 2000 ms
        // length.
        assertEquals(2000, Host.durationMs(out), 150);
        preview(conversion, out, "cut");
    }

    @Test
    public void reverseVideoPlaysTheRangeBackwards() throws Exception {
        VideoEditorActivity editor = openEditor(4, "Reverse Video");
        assertEquals("Reverse Video", editor.getSupportActionBar().getTitle().toString());
        setRange(editor, 1200, 3200);
        VideoEditorConversion conversion = save(editor, "back");
        File out = Host.storage("Photo Video Maker/ReverseVideo/back.mp4");
        // The reversed file has no audio stream.
        assertEquals("video", Host.streams(out));
        assertEquals(2000, Host.durationMs(out), 150);
        // The range is cut at whole seconds, 1 to 3 s: the reversed file opens on the frame at 2.96 s.
        byte[] first = frame(out, 0);
        // 2.96 s is the last frame before 3 s at 25 fps; a mean difference under 2 matches it, and
        // over 10 against the frame at 1 s rules out an unreversed copy.
        assertTrue(difference(first, frame(clip, 2.96)) < 2);
        assertTrue(difference(first, frame(clip, 1)) > 10);
        preview(conversion, out, "back");
    }

    @Test
    public void draggingAThumbPausesShowsTheRangeAndSeeksToItsStart() {
        VideoEditorActivity editor = editor("2");
        VideoView video = editor.findViewById(R.id.image);
        View play = editor.findViewById(R.id.playVideo);
        Host.tap(editor.findViewById(R.id.imagevideo));
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, play.getVisibility());

        RangeSeekBar<Integer> bar = bar(editor);
        // The start thumb rests at 50 ms, the bar's lowest value in x.
        drag(bar, 50, 1500);
        int min = bar.getSelectedMinValue();
        // 30 ms of slack covers rounding from pixels back to milliseconds.
        assertEquals(1500, min, 30);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("00:01", Host.text(editor, R.id.starttime));
        assertEquals("00:04", Host.text(editor, R.id.endtime));
        // The video is seeked to the new start.
        assertEquals(min, video.getCurrentPosition());

        // The end thumb: the end label follows, the video goes back to the start.
        video.seekTo(2500);
        // The end thumb rests at length; moving it must seek back to min even though the video was
        // at 2500.
        drag(bar, (int) length, 2600);
        assertEquals(2600, bar.getSelectedMaxValue(), 30);
        assertEquals("00:01", Host.text(editor, R.id.starttime));
        assertEquals("00:02", Host.text(editor, R.id.endtime));
        assertEquals(min, video.getCurrentPosition());
    }

    @Test
    public void aTapPlaysTheRangeAndEveryReplayStopsAtItsEnd() {
        VideoEditorActivity editor = editor("2");
        setRange(editor, 1200, 2700);
        VideoView video = editor.findViewById(R.id.image);
        View play = editor.findViewById(R.id.playVideo);
        int min = bar(editor).getSelectedMinValue();
        // The timer ticks each second from the tap: a range of 1.5 s stops at the tick at 2 s.
        for (int replay = 0; replay < 2; replay++) {
            Host.tap(editor.findViewById(R.id.imagevideo));
            // At 1.9 s after the tap it still plays; by 2.1 s the 2 s tick has stopped it and
            // sought back to min.
            idleFor(1900);
            assertTrue("replay " + replay + " stopped early", video.isPlaying());
            idleFor(200);
            assertFalse(video.isPlaying());
            assertEquals(View.VISIBLE, play.getVisibility());
            assertEquals(min, video.getCurrentPosition());
            // Another 1.5 s passes before the next tap, which must stop the same way.
            idleFor(1500);
        }
    }

    @Test
    public void saveResultCodesRouteToEditAndReverse() throws Exception {
        // Parallel arrays: "2" saves to VideoEditor with source "edit", "3" to ReverseVideo with
        // "reverse".
        String[] from = {"2", "3"};
        String[] folder = {"VideoEditor", "ReverseVideo"};
        String[] source = {"edit", "reverse"};
        for (int i = 0; i < 2; i++) {
            VideoEditorActivity editor = editor(from[i]);
            setRange(editor, 1200, 3200);
            shadowOf(editor).getOptionsMenu().performIdentifierAction(R.id.save, 0);
            SaveMP3 save = Host.next(SaveMP3.class);
            assertEquals(from[i], save.getIntent().getStringExtra("frombefore"));
            assertEquals(".mp4", save.getIntent().getStringExtra("fileext"));
            // An empty name and a name already taken keep the dialog open.
            Host.tap(save.findViewById(R.id.save));
            assertEquals("Enter file name", ShadowToast.getTextOfLatestToast());
            // Makes taken.mp4 in the target folder so the typed name collides.
            assertTrue(Host.storage("Photo Video Maker/" + folder[i] + "/taken.mp4").createNewFile());
            ((EditText) save.findViewById(R.id.savefile)).setText("taken");
            Host.tap(save.findViewById(R.id.save));
            assertEquals("File exist with same name", ShadowToast.getTextOfLatestToast());
            assertFalse(save.isFinishing());

            ((EditText) save.findViewById(R.id.savefile)).setText("new");
            Host.tap(save.findViewById(R.id.save));
            idleFor(100);
            // The result code is 1 for edit and 2 for reverse; after it is delivered, the started
            // conversion carries the matching source.
            assertEquals(i + 1, shadowOf(save).getResultCode());
            Host.deliverResult(editor, save);
            Intent job = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(VideoEditorConversion.class.getName(), job.getComponent().getClassName());
            assertEquals(source[i], job.getStringExtra("source"));
            assertEquals(Host.storage("Photo Video Maker/" + folder[i] + "/new.mp4").getPath(), job.getStringExtra("filepath"));
            assertEquals(clip.getPath(), job.getStringExtra("path"));
            // 1200 and 3200 ms go on as whole seconds in hh:mm:ss form, 00:00:01 and 00:00:03.
            assertEquals("00:00:01", job.getStringExtra("getSelectedMinValue"));
            assertEquals("00:00:03", job.getStringExtra("getSelectedMaxValue"));
            // The int extra keeps the raw end value in ms.
            assertEquals(bar(editor).getSelectedMaxValue().intValue(), job.getIntExtra("getSelectedMaxValueInt", 0));
        }
        // Cancel returns no name: nothing starts.
        VideoEditorActivity editor = editor("2");
        shadowOf(editor).getOptionsMenu().performIdentifierAction(R.id.save, 0);
        SaveMP3 save = Host.next(SaveMP3.class);
        // Cancel leaves no file name, so delivering that result starts nothing.
        Host.tap(save.findViewById(R.id.cancel));
        Host.deliverResult(editor, save);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    // ---- the user's steps ----

    /** Home tile's sub-menu (i) → "Select Video" → the clip → the editor, its video prepared. */
    private VideoEditorActivity openEditor(int i, String name) {
        Host.tap(Host.row(Host.videoPicker(i, name).findViewById(R.id.my_recycler_view), 0));
        return prepared(Host.next(VideoEditorActivity.class));
    }

    /** The editor started straight on the clip. */
    private VideoEditorActivity editor(String from) {
        Intent intent = new Intent().putExtra("path", clip.getPath()).putExtra("from", from);
        return prepared(Host.start(VideoEditorActivity.class, intent));
    }

    /** The phone has the video ready: playback starts and is paused 50 ms later. */
    private VideoEditorActivity prepared(VideoEditorActivity editor) {
        VideoView video = editor.findViewById(R.id.image);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(clip.getPath(), shadow.getVideoURIString());
        // The listener is called by hand with a new MediaPlayer, standing for the phone's prepared
        // event.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        idleFor(50);
        assertFalse(video.isPlaying());
        return editor;
    }

    /** Drags the start thumb, then the end thumb, to the given milliseconds. */
    private void setRange(VideoEditorActivity editor, int start, int end) {
        RangeSeekBar<Integer> bar = bar(editor);
        drag(bar, 50, start);
        drag(bar, (int) length, end);
        assertEquals(start, bar.getSelectedMinValue(), 30);
        assertEquals(end, bar.getSelectedMaxValue(), 30);
    }

    /** "Save" → a file name → the conversion, run to its end. */
    private static VideoEditorConversion save(VideoEditorActivity editor, String name) {
        shadowOf(editor).getOptionsMenu().performIdentifierAction(R.id.save, 0);
        SaveMP3 save = Host.next(SaveMP3.class);
        ((EditText) save.findViewById(R.id.savefile)).setText(name);
        Host.tap(save.findViewById(R.id.save));
        // Runs work posted on the main looper for 100 ms, by which the dialog must be finishing.
        idleFor(100);
        assertTrue(save.isFinishing());
        Host.deliverResult(editor, save);
        VideoEditorConversion conversion = Host.next(VideoEditorConversion.class);
        // Polls up to 60 s for topname to read "Done", then expects 100%.
        Host.waitFor("the conversion", 60000, () -> "Done".equals(Host.text(conversion, R.id.topname)));
        assertEquals("100%", Host.text(conversion, R.id.percent));
        return conversion;
    }

    /** "Preview" opens the saved file. */
    private static void preview(VideoEditorConversion conversion, File out, String name) {
        // Once done, the cancel button serves as Preview.
        assertEquals("Preview", Host.text(conversion, R.id.cancel));
        Host.tap(conversion.findViewById(R.id.cancel));
        FinalActivity last = Host.next(FinalActivity.class);
        assertEquals(out.getPath(), shadowOf((VideoView) last.findViewById(R.id.image)).getVideoURIString());
        // The final screen's title is the typed name without ".mp4".
        assertEquals(name, last.getSupportActionBar().getTitle().toString());
    }

    // ---- small helpers ----

    /** A phone-like 4 s clip: a counter pattern with a tone, a key frame each second, no B-frames. */
    private static File clip(String path) {
        File file = Host.storage(path);
        // -g 25 puts a key frame each second at 25 fps, -bf 0 drops B-frames and -shortest stops
        // at the shorter of the two 4 s inputs.
        Host.ffmpeg("-f", "lavfi", "-i", "testsrc=s=320x240:r=25:d=4", "-f", "lavfi", "-i", "sine=f=440:d=4",
                "-pix_fmt", "yuv420p", "-g", "25", "-bf", "0", "-shortest", file.getPath());
        return file;
    }

    private static RangeSeekBar<Integer> bar(VideoEditorActivity editor) {
        @SuppressWarnings("unchecked")
        RangeSeekBar<Integer> bar = (RangeSeekBar<Integer>) ((ViewGroup) editor.findViewById(R.id.twothumb)).getChildAt(0);
        // A zero width means no layout yet, and x would give meaningless places.
        assertTrue(bar.getWidth() > 0);
        return bar;
    }

    /** A finger drag on the bar from one value's place to another's. */
    private void drag(RangeSeekBar<Integer> bar, int fromMs, int toMs) {
        float from = x(bar, fromMs);
        float to = x(bar, toMs);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at the start value's place, a move halfway 20 ms later, up at the target 40 ms in;
        // starting on a value's place puts the press on the thumb there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
        Host.idle();
    }

    /** Where the bar puts a value: its ends sit a thumb radius (0.3 of its height) in from the sides. */
    private float x(RangeSeekBar<Integer> bar, int ms) {
        float radius = bar.getHeight() * 0.3f;
        // For example, a bar 1000 wide and 100 high with length 4000: radius 30, usable width 940,
        // and 1500 ms sits at 30 + 940 × 1450 / 3950 ≈ 375.1.
        return radius + (bar.getWidth() - 2 * radius) * (ms - 50f) / (length - 50f);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The frame at a time, as 80x60 grey bytes. */
    private static byte[] frame(File video, double at) throws Exception {
        // The name holds the source and time, so each frame has its own file.
        File out = Host.storage("frames/" + video.getName() + "-" + at + ".gray");
        // An 80x60 grey raw frame is 4800 bytes, one per pixel.
        Host.ffmpeg("-ss", String.valueOf(at), "-i", video.getPath(), "-frames:v", "1", "-s", "80x60",
                "-pix_fmt", "gray", "-f", "rawvideo", out.getPath());
        return Files.readAllBytes(out.toPath());
    }

    /** Mean absolute difference of two grey frames. */
    private static double difference(byte[] a, byte[] b) {
        assertEquals(a.length, b.length);
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            // & 0xff reads each byte as 0–255, so byte -1 counts as 255.
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return (double) sum / a.length;
    }
}
