package landetix.musicvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part in the job tests, with Robolectric standing in for the phone: media files made
 * with the machine's ffmpeg and served through the MediaStore, the metadata and player info the
 * phone would read from them, the permissions the user grants, and the activity flow (starting
 * what the app starts, handing results back).
 */
public final class Host {

    private Host() {
    }

    /** Registers the MediaStore and grants the install-time and storage permissions. */
    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        // Media read through a file handle (Glide's thumbnails) is the handle's file.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A file under the phone's external storage; its folder is made. */
    public static File storage(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    // ---- media made with ffmpeg ----

    /** Runs ffmpeg (quiet, overwriting) and fails on a non-zero exit. */
    public static void ffmpeg(String... args) {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
        command.addAll(List.of(args));
        assertEquals(String.join(" ", command), 0, run(command).exit);
    }

    /** A still image of one colour (e.g. "red"). */
    public static File image(String path, String colour) {
        File file = storage(path);
        ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=320x240", "-frames:v", "1", file.getPath());
        return file;
    }

    /** A 320x240 video of the given length: a counter pattern, with a sine tone when audio is asked. */
    public static File video(String path, double seconds, boolean audio) {
        File file = storage(path);
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i", "testsrc=s=320x240:r=25:d=" + seconds));
        if (audio) {
            args.addAll(List.of("-f", "lavfi", "-i", "sine=f=440:d=" + seconds));
        }
        args.addAll(List.of("-pix_fmt", "yuv420p", "-shortest", file.getPath()));
        ffmpeg(args.toArray(new String[0]));
        return file;
    }

    /** A sine-tone song of the given length. */
    public static File song(String path, double seconds) {
        File file = storage(path);
        ffmpeg("-f", "lavfi", "-i", "sine=f=440:d=" + seconds, file.getPath());
        return file;
    }

    /** Length in milliseconds, as ffprobe reads it. */
    public static long durationMs(File file) {
        String out = probe("-show_entries", "format=duration", file);
        return Math.round(Double.parseDouble(out.trim()) * 1000);
    }

    /** The codec types of the file's streams, e.g. "video\naudio". */
    public static String streams(File file) {
        return probe("-show_entries", "stream=codec_type", file).trim();
    }

    private static String probe(String what, String entries, File file) {
        Result result = run(List.of("ffprobe", "-v", "error", what, entries, "-of", "default=nw=1:nk=1", file.getPath()));
        assertEquals(result.output, 0, result.exit);
        return result.output;
    }

    /**
     * What the phone reads from the file: its metadata (length, size, audio) for
     * MediaMetadataRetriever and its length for MediaPlayer, under the path and its file:// Uri.
     */
    public static File register(File file) {
        String streams = streams(file);
        long duration = durationMs(file);
        for (String source : new String[]{file.getPath(), Uri.fromFile(file).toString()}) {
            DataSource dataSource = DataSource.toDataSource(source);
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            if (streams.contains("audio")) {
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
            if (streams.contains("video")) {
                String[] size = probe("-show_entries", "stream=width,height", file).trim().split("\\s+");
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
                ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
                ShadowMediaMetadataRetriever.addFrame(dataSource, -1, firstFrame(file));
            }
            ShadowMediaPlayer.addMediaInfo(dataSource, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        }
        return file;
    }

    private static Bitmap firstFrame(File video) {
        File frame = new File(video.getParentFile(), video.getName() + ".frame.png");
        ffmpeg("-i", video.getPath(), "-frames:v", "1", frame.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
        frame.delete();
        return bitmap;
    }

    /** Adds an image row to the MediaStore, in the given folder (bucket). */
    public static void addImage(File file, String bucket, long dateTaken) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(bucket.hashCode()));
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Adds a video row to the MediaStore and registers the file's metadata. */
    public static void addVideo(File file, long dateAdded) {
        register(file);
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        row.put(MediaStore.Video.Media.SIZE, file.length());
        row.put(MediaStore.Video.Media.DURATION, durationMs(file));
        row.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        row.put(MediaStore.Video.Media.ALBUM, file.getParentFile().getName());
        app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Adds a song row to the MediaStore and registers the file's metadata. */
    public static void addSong(File file, String title, String artist) {
        register(file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        row.put(MediaStore.Audio.Media.DURATION, durationMs(file));
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    // ---- the activity flow ----

    /** Starts an activity as the phone would (create, start, resume, visible). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(app(), type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity that the app started, checked against the expected class, and started. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Hands a finished activity's result back to the activity that started it for a result, as
     * the phone does.
     */
    public static void deliverResult(Activity caller, Activity finished) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * The user answers the permission prompt that the activity opened; the phone hands the answer
     * back to it. Returns the request code.
     */
    public static int answerPermissions(Activity activity, boolean grant) {
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        }
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
        return requestCode;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper, letting background work (ffmpeg, AsyncTasks) go on, until the
     * condition holds; fails after the timeout.
     */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a view. */
    public static void tap(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The text of a screen's TextView. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The pickers' "Next(n)" button, the action view of their menu item. */
    public static Button nextButton(Activity screen) {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.next).getActionView().findViewById(R.id.nextbutton);
    }

    /** A home tile's sub-menu (i, named name) → "Select Video": the video list, once loaded. */
    public static AllVideos videoPicker(int i, String name) {
        SubMenu menu = start(SubMenu.class, new Intent().putExtra("i", i).putExtra("fromname", name));
        tap(menu.findViewById(R.id.option1));
        AllVideos videos = next(AllVideos.class);
        RecyclerView list = videos.findViewById(R.id.my_recycler_view);
        waitFor("the videos to load", 10000, () -> list.getAdapter() != null);
        return videos;
    }

    /** Lays out a list so that its rows exist, and returns the row at the position. */
    public static View row(ViewGroup list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position);
    }

    private static final class Result {
        int exit;
        String output;
    }

    private static Result run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(line).append('\n');
                }
            }
            Result result = new Result();
            result.exit = process.waitFor();
            result.output = out.toString();
            return result;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
