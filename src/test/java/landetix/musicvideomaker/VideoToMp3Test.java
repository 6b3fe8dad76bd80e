/*
 * Tests the video-to-MP3 flow with Robolectric and the machine's ffmpeg. A picked video is played
 * and paused, given a name in the save screen and converted. The result must be audio only and
 * match the video's length, and then its preview plays. Other cases cover a silent video, empty
 * and existing names, the save screen's cancel, and cancelling a running conversion, which deletes
 * the partial output.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** Video To MP3: VideoMP3Activity, SaveMP3, VideoMP3Conversion and VideoMP3Preview. */
@RunWith(RobolectricTestRunner.class)
public class VideoToMp3Test {

    /**
     * Storage-relative output folder, used for the expected MP3 paths and for the pre-made
     * taken.mp3.
     */
    private static final String FOLDER = "Photo Video Maker/VideoMP3/";

    @Test
    public void videoWithSoundBecomesAnMp3AndPlays() throws Exception {
        Host.install();
        // A true last argument gives the video sound, unlike silent.mp4 below.
        File video = Host.video("Movies/tone.mp4", 3, true);
        Host.addVideo(video, 1000);
        Host.tap(Host.row(Host.videoPicker(2, "Video To MP3").findViewById(R.id.my_recycler_view), 0));
        VideoMP3Activity player = Host.next(VideoMP3Activity.class);

        // A tap plays, the next one pauses.
        ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.image));
        assertEquals(video.getPath(), screen.getVideoURIString());
        Host.tap(player.findViewById(R.id.imagevideo));
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.play).getVisibility());
        Host.tap(player.findViewById(R.id.imagevideo));
        assertEquals(ShadowVideoView.PAUSE, screen.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());

        Host.tap(player.findViewById(R.id.cmp3));
        SaveMP3 save = Host.next(SaveMP3.class);
        ((EditText) save.findViewById(R.id.savefile)).setText("tone");
        Host.tap(save.findViewById(R.id.save));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(save.isFinishing());
        // The player gets the save screen's result and must then start the conversion.
        Host.deliverResult(player, save);

        VideoMP3Conversion conversion = Host.next(VideoMP3Conversion.class);
        File mp3 = Host.storage(FOLDER + "tone.mp3");
        TextView title = conversion.findViewById(R.id.topname);
        // The wait allows up to 30 s for the title to read Done.
        Host.waitFor("the conversion", 30000, () -> "Done".contentEquals(title.getText()));
        assertEquals("100%", ((TextView) conversion.findViewById(R.id.percent)).getText().toString());
        assertEquals("audio", Host.streams(mp3));
        // The MP3 may differ from the video's length by up to 150 ms.
        assertEquals(Host.durationMs(video), Host.durationMs(mp3), 150);

        Host.register(mp3);
        Host.tap(conversion.findViewById(R.id.cancel));
        VideoMP3Preview preview = Host.next(VideoMP3Preview.class);
        assertEquals("tone", ((TextView) preview.findViewById(R.id.albumname)).getText().toString());
        // The 3-second length is shown in mm:ss form.
        assertEquals("00:03", ((TextView) preview.findViewById(R.id.durationend)).getText().toString());
        Host.tap(preview.findViewById(R.id.playimg));
        assertTrue(preview.findViewById(R.id.playimg).isSelected());
        // 1.1 s of looper time moves the position text to 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", ((TextView) preview.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void aVideoWithoutSoundIsRefused() {
        File silent = Host.register(Host.video("Movies/silent.mp4", 1, false));
        VideoMP3Activity player = Host.start(VideoMP3Activity.class, new Intent().putExtra("path", silent.getPath()));
        Host.tap(player.findViewById(R.id.cmp3));
        assertEquals("Sorry no audio found", ShadowToast.getTextOfLatestToast());
        // The refusal starts no conversion screen.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void saveRefusesAnEmptyOrTakenNameAndItsCancelStartsNothing() throws Exception {
        File video = Host.register(Host.video("Movies/tone.mp4", 1, true));
        // Creates taken.mp3 first, so that name must be refused.
        assertTrue(Host.storage(FOLDER + "taken.mp3").createNewFile());
        VideoMP3Activity player = Host.start(VideoMP3Activity.class, new Intent().putExtra("path", video.getPath()));
        Host.tap(player.findViewById(R.id.cmp3));
        SaveMP3 save = Host.next(SaveMP3.class);
        // The first tap comes with the name field still empty.
        Host.tap(save.findViewById(R.id.save));
        assertEquals("Enter file name", ShadowToast.getTextOfLatestToast());
        ((EditText) save.findViewById(R.id.savefile)).setText("taken");
        Host.tap(save.findViewById(R.id.save));
        assertEquals("File exist with same name", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Even after 200 ms, a refused name leaves the save screen open.
        assertFalse(save.isFinishing());

        Host.tap(save.findViewById(R.id.cancel));
        assertTrue(save.isFinishing());
        Host.deliverResult(player, save);
        // Cancelling the save screen must not start a conversion.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void cancelStopsTheConversionAndDeletesTheOutput() throws Exception {
        File video = Host.register(Host.video("Movies/long.mp4", 4, true));
        File mp3 = Host.storage(FOLDER + "long.mp3");
        VideoMP3Conversion conversion = Host.start(VideoMP3Conversion.class, new Intent().putExtra("path", video.getPath())
                .putExtra("filepath", mp3.getPath()).putExtra("fulllength", Host.durationMs(video)).putExtra("mp3name", "long"));
        // ffmpeg writes the output; the main looper is not run, so its end is not handled yet.
        for (long end = System.currentTimeMillis() + 10000; !mp3.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The output must exist before cancelling, so its deletion can be checked.
        assertTrue(mp3.exists());
        // Back is ignored while converting.
        conversion.onBackPressed();
        assertFalse(conversion.isFinishing());

        conversion.findViewById(R.id.cancel).performClick();
        // Cancel asks for confirmation in a dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        Host.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming deletes the partial MP3 and closes the screen.
        assertFalse(mp3.exists());
        assertTrue(conversion.isFinishing());
    }
}
