/*
 * Callback contract for actions on a video path: selection, deletion, sharing, renaming, opening
 * and change.
 */
package landetix.musicvideomaker;

public interface OnVideoActionListener
{
   void onPathSelected(String path);

    void onPathDeleted(String path);

    void onPathShared(String path);

    void onPathRenamed(String path);

    void onPathOpened(String path);

    void onPathChanged(String path);

}
