/*
 * Holds a media bucket's display name, id and data string, with no behavior.
 */
package landetix.musicvideomaker;

public class BucketInfo {
    String bucketDisplayName;
    String bucketId;
    String data;
}
