/*
 * MediaPlayer that records the path given to setDataSource(String), so getPath() can report it
 * later.
 */
package landetix.musicvideomaker;

import android.media.MediaPlayer;

import java.io.IOException;

public class PathMediaPlayer extends MediaPlayer
{
    private String dataSourcePath = null;

    public String getPath()
    {
        return dataSourcePath;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
        // The path is stored only after the superclass accepts it, so a call that throws keeps the
        // previous value, or null.
        super.setDataSource(path);
        dataSourcePath = path;
    }
}
