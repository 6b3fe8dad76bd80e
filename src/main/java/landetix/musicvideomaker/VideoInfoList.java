/*
 * Holds one video's metadata as a Parcelable, written and read field by field so an instance can
 * be passed through a Parcel.
 */
package landetix.musicvideomaker;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfoList implements Parcelable {
    int id;
    String data;
    String displayName;
    String title;
    String description;
    String sizeO;
    String size;
    String duration;
    String time;
    String album;
    //Recieve information of video in object file of our videoinfolist class

    public VideoInfoList() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because no special content, such as file descriptors, is flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order must match the read order in the Parcel constructor; size goes before
        // sizeO here, and it is read back in that order.
        parcel.writeInt(this.id);
        parcel.writeString(this.data);
        parcel.writeString(this.displayName);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeString(this.size);
        parcel.writeString(this.sizeO);
        parcel.writeString(this.duration);
        parcel.writeString(this.time);
        parcel.writeString(this.album);
    }

    /**
     * Rebuilds an instance by reading the fields in the same order writeToParcel wrote them.
     */
    public VideoInfoList(Parcel parcel) {
        this.id = parcel.readInt();
        this.data = parcel.readString();
        this.displayName = parcel.readString();
        this.title = parcel.readString();
        this.description=parcel.readString();
        this.size = parcel.readString();
        this.sizeO = parcel.readString();
        this.duration = parcel.readString();
        this.time = parcel.readString();
        this.album = parcel.readString();

    }

    /**
     * Creator the platform calls to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public VideoInfoList createFromParcel(Parcel in) {
            return new VideoInfoList(in);
        }

        @Override
        public VideoInfoList[] newArray(int size) {
            return new VideoInfoList[size];
        }
    };

}
