/*
 * Callback told when a photo entry is selected or deselected.
 */
package landetix.musicvideomaker;

public interface PhotoSelectionListener
{
    void onPhotoSelected(BucketInfo photo);

    void onPhotoDeselected(BucketInfo photo);
}
