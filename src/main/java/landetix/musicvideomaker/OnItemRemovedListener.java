/*
 * Single-method callback that receives the list position of an item being removed.
 */
package landetix.musicvideomaker;

public interface OnItemRemovedListener
{
    void onItemRemoved(int position);
}
