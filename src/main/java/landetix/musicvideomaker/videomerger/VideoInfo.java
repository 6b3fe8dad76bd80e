/*
 * Plain field holder for one video, converted to and from JSON with Gson.
 */
package landetix.musicvideomaker.videomerger;

public class VideoInfo {
    int id;
    String data;
    String album;
    String sizeO;
    String duration;
    String description;
    String title;
    String size;
    String time;
    String displayName;


}
