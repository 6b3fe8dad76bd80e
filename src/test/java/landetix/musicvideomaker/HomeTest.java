/*
 * Drives the home screen, its sub-menu and the rate prompt under Robolectric, using Host to start
 * activities, tap views, read the next started intent and answer permission prompts. The tile
 * tests walk three parallel arrays so that tile t must open SubMenu with extra "i" set to t + 1
 * and its own name. Only the first test calls Host.install, so the others start with storage
 * permission absent and must pass through the prompt.
 */
package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import landetix.musicvideomaker.videomerger.VideoMergerVideos;

/** Home (MainActivity) and its sub-menu (SubMenu, RateActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * TILES, NAMES and REQUEST_CODES line up by index; a new tile needs an entry in all three, in
     * the same place.
     */
    private static final int[] TILES = {R.id.editor, R.id.videoaudio, R.id.videoeditor, R.id.reversevideo,
            R.id.videomerger, R.id.framegrab, R.id.splitvideo};
    private static final String[] NAMES = {"Music Video Maker", "Video To MP3", "Video Editor", "Reverse Video",
            "Video Merger", "Grab Frame", "Split Video"};
    /**
     * Each tile's permission request code, as returned by Host.answerPermissions.
     */
    private static final int[] REQUEST_CODES = {1, 3, 4, 5, 6, 7, 9};

    @Test
    public void eachTileOpensItsSubMenu() {
        Host.install();
        MainActivity home = Host.start(MainActivity.class, new Intent());
        // The wait dialog closes when the interstitial fails to load.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (int t = 0; t < TILES.length; t++) {
            View tile = home.findViewById(TILES[t]);
            assertEquals(NAMES[t], ((TextView) tile.findViewById(R.id.txteditor)).getText().toString());
            assertNotNull(((ImageView) tile.findViewById(R.id.imgeditor)).getDrawable());
            Host.tap(tile);
            Intent sub = shadowOf(home).getNextStartedActivity();
            assertEquals(SubMenu.class.getName(), sub.getComponent().getClassName());
            // The extra is one-based: the first tile (t = 0) sends i = 1.
            assertEquals(t + 1, sub.getIntExtra("i", 0));
            assertEquals(NAMES[t], sub.getStringExtra("fromname"));
        }
        Host.tap(home.findViewById(R.id.savedfiles));
        assertEquals(SavedFilesOptions.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.privacy, 0);
        assertEquals(DisplayPData.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStorageEachTileAsksWithItsOwnCodeAndTheGrantOpensIt() {
        // No Host.install here, so storage is not granted and each tap opens the permission prompt
        // instead of SubMenu.
        MainActivity home = Host.start(MainActivity.class, new Intent());
        for (int t = 0; t < TILES.length; t++) {
            Host.tap(home.findViewById(TILES[t]));
            // Refused: nothing opens.
            assertEquals(REQUEST_CODES[t], Host.answerPermissions(home, false));
            assertNull(shadowOf(home).getNextStartedActivity());
            // A second tap is needed because the refusal opened nothing; this time the grant lets
            // the pending tile open its sub-menu.
            Host.tap(home.findViewById(TILES[t]));
            Host.answerPermissions(home, true);
            Intent sub = shadowOf(home).getNextStartedActivity();
            assertEquals(SubMenu.class.getName(), sub.getComponent().getClassName());
            assertEquals(t + 1, sub.getIntExtra("i", 0));
            assertEquals(NAMES[t], sub.getStringExtra("fromname"));
            // Storage is denied again so the next tile also has to ask, rather than opening
            // directly on the grant from this pass.
            shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Test
    public void subMenuOpensEachJobAndSavedFiles() {
        // screens and from are indexed by i - 1, matching SubMenu's "i" extra.
        Class<?>[] screens = {PhotoGalleryActivity.class, AllVideos.class, AllVideos.class, AllVideos.class,
                VideoMergerVideos.class, AllVideos.class, AllVideos.class};
        // getIntExtra defaults to 0, so a 0 here passes whether the extra is 0 or absent.
        int[] from = {0, 1, 2, 3, 0, 5, 6};
        for (int i = 1; i <= 7; i++) {
            Intent intent = new Intent().putExtra("i", i).putExtra("fromname", NAMES[i - 1]);
            SubMenu menu = Host.start(SubMenu.class, intent);
            assertEquals(NAMES[i - 1], menu.getSupportActionBar().getTitle().toString());
            Host.tap(menu.findViewById(R.id.option1));
            Intent job = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i - 1].getName(), job.getComponent().getClassName());
            assertEquals(from[i - 1], job.getIntExtra("from", 0));
            Host.tap(menu.findViewById(R.id.option2));
            assertEquals(SavedFilesOptions.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ratePromptShowsOnceAfterAVerifiedStart() {
        // Setting "ratedisplay" before SubMenu starts is what makes the first start show
        // RateActivity.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("ratedisplay", true).commit();
        Intent intent = new Intent().putExtra("i", 1).putExtra("fromname", NAMES[0]);
        SubMenu menu = Host.start(SubMenu.class, intent);
        RateActivity rate = Host.next(RateActivity.class);
        Host.tap(rate.findViewById(R.id.notnow));
        assertTrue(rate.isFinishing());
        // "Not now" finishes the prompt with result code 1.
        assertEquals(1, shadowOf(rate).getResultCode());

        // Same intent again: with the prompt already dismissed, nothing at all is started.
        Host.start(SubMenu.class, intent);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // "Rate" opens the store listing and closes the prompt.
        rate = Host.start(RateActivity.class, new Intent());
        Host.tap(rate.findViewById(R.id.rate));
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=landetix.musicvideomaker"), store.getData());
        // The prompt does not finish at once after the store opens, so 300 ms of main-looper time
        // is run before checking.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(rate.isFinishing());
    }
}
