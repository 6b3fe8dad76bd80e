/*
 * Callback pair told when a path string is added or removed.
 */
package landetix.musicvideomaker;

public interface OnPathActionListener
{
    void onPathAdded(String path);

    void onPathRemoved(String path);
}
