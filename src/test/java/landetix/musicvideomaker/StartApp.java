package landetix.musicvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app, with Robolectric standing in for the phone: it launches
 * the manifest's launcher activity on a fresh install, runs the main looper and the app's
 * background work, follows each activity that the app itself starts, prints each screen, and
 * writes a PNG of the last one to target/last-screen.png. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted at install on a phone: the normal permissions of the manifest.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + type.getName() + " \"" + title(screen) + "\"");
            intent = settle();
        }
        writePng(screen.getWindow().getDecorView(), new File("target", "last-screen.png"));
    }

    /** Runs the main looper until the app starts another activity or stays quiet for 3 s. */
    private static Intent settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 3000; ) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static CharSequence title(Activity screen) {
        ActionBar bar = screen instanceof AppCompatActivity ? ((AppCompatActivity) screen).getSupportActionBar() : null;
        return bar != null && bar.getTitle() != null ? bar.getTitle() : screen.getTitle();
    }

    private static void writePng(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last screen written to " + file);
    }
}
