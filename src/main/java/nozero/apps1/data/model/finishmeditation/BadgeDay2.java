/*
 * Maps a badge list with Gson, where the outer class is not Parcelable but each Datum is both
 * Parcelable and Serializable, so one badge can be handed between screens either way. The Parcel
 * constructor reads the six fields in the order writeToParcel writes them.
 */
package nozero.apps1.data.model.finishmeditation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Badges of one type (day streak, minutes or sessions), grouped by level. */
public class BadgeDay2 {

    /**
     * JSON array of arrays; defaults to empty when the key is absent.
     */
    @SerializedName("data")
    @Expose
    private List<List<Datum>> mData = new ArrayList<>();

    /**
     * Boxed, so it stays null when absent; there is no setter.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;

    public List<List<Datum>> getmData() { return mData; }
    public void setmData(List<List<Datum>> mData) { this.mData = mData; }
    public Boolean getStatus() { return status; }

    /** One badge; status tells whether the user has earned it. */
    public static class Datum implements Parcelable, Serializable {
        @SerializedName("id")
        @Expose
        public Integer id;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("description")
        @Expose
        public String description;

        /**
         * Primitive, so an absent key leaves it false.
         */
        @SerializedName("status")
        @Expose
        public boolean status;

        /** Image of the earned badge. */
        @SerializedName("linkS3")
        @Expose
        public String linkS3;

        /** Image of the badge not yet earned. */
        @SerializedName("inactiveLinkS3")
        @Expose
        public String inactiveLinkS3;

        public Datum() {
        }

        /**
         * Must mirror writeToParcel field for field; id comes back boxed so null survives.
         */
        protected Datum(Parcel in) {
            id = (Integer) in.readValue(Integer.class.getClassLoader());
            name = in.readString();
            description = in.readString();
            // Any nonzero byte reads as true.
            status = in.readByte() != 0;
            linkS3 = in.readString();
            inactiveLinkS3 = in.readString();
        }

        /**
         * Static creator Android uses to rebuild a Datum from a Parcel.
         */
        public static final Creator<Datum> CREATOR = new Creator<Datum>() {
            @Override
            public Datum createFromParcel(Parcel in) {
                return new Datum(in);
            }

            @Override
            public Datum[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new Datum[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue tags the type, so a null id survives the round trip.
            dest.writeValue(id);
            dest.writeString(name);
            dest.writeString(description);
            // Stored as one byte, 1 for true and 0 for false.
            dest.writeByte((byte) (status ? 1 : 0));
            dest.writeString(linkS3);
            dest.writeString(inactiveLinkS3);
        }
    }
}
