/*
 * Callback contract with six events on a media item, each passing the item's path as a string.
 */
package landetix.musicvideomaker;

public interface OnMediaActionListener {

    void onMediaAdded(String mediaPath);

    void onMediaRemoved(String mediaPath);

    void onMediaRenamed(String mediaPath);

    void onMediaShared(String mediaPath);

    void onMediaOpened(String mediaPath);

    void onMediaChanged(String mediaPath);

}
