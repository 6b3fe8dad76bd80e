package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import landetix.musicvideomaker.grabframe.GrabFrame;

/** Grab Frame: SubMenu → AllVideos ("from" 5) → GrabFrame, which saves the paused frame as a JPEG. */
@RunWith(RobolectricTestRunner.class)
public class GrabFrameTest {

    /** Grey level of a frame of the test videos per second of its position (see greyVideo). */
    private static final double GREY_PER_SECOND = 50 * 255 / 219.0;

    @Test
    public void savesTheFrameAtTheDraggedPositionAndBackGoesHome() {
        Host.install();
        File source = greyVideo("Movies/Beach day.mp4", "nullsrc=s=320x240:r=25:d=4", "16+50*T", true);
        Host.addVideo(source, 1000);

        Host.tap(Host.row(Host.videoPicker(6, "Grab Frame").findViewById(R.id.my_recycler_view), 0));
        GrabFrame grab = Host.next(GrabFrame.class);
        assertEquals("Grab Frame", grab.getSupportActionBar().getTitle().toString());
        prepare(grab, source);
        assertEquals("00:04", Host.text(grab, R.id.endtime));

        DiscreteSeekBar bar = grab.findViewById(R.id.discreteseekbar);
        int position = drag(bar, 0.62);
        assertTrue("position " + position, position > 2000 && position < 3000);
        assertEquals("00:02", Host.text(grab, R.id.starttime));
        assertEquals(position, grab.<VideoView>findViewById(R.id.image).getCurrentPosition());

        File frame = save(grab);
        assertTrue(frame.getName(), frame.getName().matches("Beach day_\\d+\\.jpg"));
        assertEquals(position / 1000.0, grey(frame) / GREY_PER_SECOND, 0.06);
        assertEquals("File saved in " + frame.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(frame.getPath()));

        // After a save, back leads to the home screen rather than the list.
        grab.onBackPressed();
        Intent home = shadowOf(grab).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void refusesWhilePlayingAndSavesPastAnHourOncePaused() {
        // One frame a second for 62 min 10 s; the grey level tells the minute.
        File source = greyVideo("Movies/long.mp4", "nullsrc=s=64x48:r=1:d=3730", "16+3*floor(T/60)", false);
        Host.register(source);
        GrabFrame grab = Host.start(GrabFrame.class, new Intent().putExtra("path", source.getPath())
                .putExtra("videoname", "long").putExtra("from", "5").putExtra("show", false));
        prepare(grab, source);
        assertEquals("01:02:10", Host.text(grab, R.id.endtime));

        View screen = grab.findViewById(R.id.imagevideo);
        View play = grab.findViewById(R.id.play);
        VideoView video = grab.findViewById(R.id.image);
        Host.tap(screen);
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, play.getVisibility());
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(grab).clickMenuItem(R.id.save);
        Host.idle();
        assertEquals("Please pause the video before saving the frame", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Photo Video Maker/GrabFrame").exists());

        // The phone plays on to 1:02:05.5; the bar and its label follow once a second.
        video.seekTo(3725500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("01:02:05", Host.text(grab, R.id.starttime));
        Host.tap(screen);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        File frame = save(grab);
        assertEquals(62, Math.round(grey(frame) * 219 / 255.0 / 3));
    }

    /**
     * A grey video whose luma follows the ffmpeg expression (T = seconds), with a keyframe every
     * 25 frames and no B-frames, as phones record; with a tone when audio is asked.
     */
    static File greyVideo(String path, String source, String luma, boolean audio) {
        File file = Host.storage(path);
        String video = source + ",geq=lum='" + luma + "':cb=128:cr=128";
        String[] tone = audio ? new String[]{"-f", "lavfi", "-i", "sine=f=440", "-shortest"} : new String[0];
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i", video));
        args.addAll(List.of(tone));
        args.addAll(List.of("-pix_fmt", "yuv420p", "-g", "25", "-bf", "0", file.getPath()));
        Host.ffmpeg(args.toArray(new String[0]));
        return file;
    }

    /** The phone's part: the player reports the video's length and is prepared. */
    static void prepare(Activity screen, File source) {
        VideoView video = screen.findViewById(R.id.image);
        assertEquals(source.getPath(), shadowOf(video).getVideoURIString());
        shadowOf(video).setDuration((int) Host.durationMs(source));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        Host.idle();
    }

    /** The user drags the bar's thumb from its start to the fraction of its width; returns the progress. */
    static int drag(DiscreteSeekBar bar, double fraction) {
        float x = (float) (bar.getWidth() * fraction);
        assertTrue("bar not laid out", x > 0);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down, action, action == MotionEvent.ACTION_DOWN ? 0 : x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        Host.idle();
        return bar.getProgress();
    }

    /** Taps Save, waits for ffmpeg, and returns the one JPEG in the GrabFrame folder. */
    private static File save(GrabFrame grab) {
        shadowOf(grab).clickMenuItem(R.id.save);
        Host.idle();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", shadowOf(wait).getMessage().toString());
        Host.waitFor("the frame", 20000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("File saved in "));
        assertFalse(wait.isShowing());
        File[] saved = Host.storage("Photo Video Maker/GrabFrame/x").getParentFile().listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    /** Mean grey level (0-255) of an image file. */
    static double grey(File image) {
        try {
            BufferedImage picture = ImageIO.read(image);
            long sum = 0;
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    sum += picture.getRGB(x, y) & 0xff;
                }
            }
            return sum / (double) (picture.getWidth() * picture.getHeight());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
