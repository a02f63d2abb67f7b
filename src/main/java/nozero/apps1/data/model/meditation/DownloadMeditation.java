/*
 * Gson fills a list of downloaded classes and a status flag from a reply with "data" and "status"
 * keys. Each DataResult wraps its class in a DetailMeditation, so the class's sessions and
 * category travel with the entry. DataResult is Parcelable and writes id, classId and the nested
 * class in a fixed order that its Parcel constructor reads back in the same order. DataCategory is
 * Serializable rather than Parcelable because DetailMeditation writes it with writeSerializable.
 */
package nozero.apps1.data.model.meditation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nozero.apps1.data.model.view.DetailMeditation;

/** The user's downloaded meditation classes, from the server or rebuilt from the offline database. */
public class DownloadMeditation {

    /**
     * A reply without a "data" key keeps this empty list, but setData can still replace it with
     * null.
     */
    @SerializedName("data")
    @Expose
    private List<DataResult> data = new ArrayList<>();

    @SerializedName("status")
    @Expose
    private Boolean status;

    public List<DataResult> getData() { return data; }
    public void setData(List<DataResult> data) { this.data = data; }
    public Boolean getStatus() { return status; }
    public void setStatus(Boolean status) { this.status = status; }

    /** One downloaded class. */
    public static class DataResult implements Parcelable {
        @SerializedName("id")
        @Expose
        private String id;

        /**
         * A primitive int, so an absent "classId" key reads as 0.
         */
        @SerializedName("classId")
        @Expose
        private int classId;

        /**
         * Starts as an empty DetailMeditation, but the Parcel constructor replaces it with
         * whatever readParcelable returns, including null if null was written.
         */
        @SerializedName("class")
        @Expose
        private DetailMeditation classMeditasi = new DetailMeditation();

        public DataResult() {
        }

        /**
         * Reads in the order writeToParcel writes: id, then classId, then the nested class.
         * Changing one side without the other makes every later read pick up the wrong value.
         */
        protected DataResult(Parcel in) {
            id = in.readString();
            classId = in.readInt();
            // Passes DetailMeditation's class loader so that readParcelable can find that class's
            // CREATOR.
            classMeditasi = in.readParcelable(DetailMeditation.class.getClassLoader());
        }

        public static final Creator<DataResult> CREATOR = new Creator<DataResult>() {
            @Override
            public DataResult createFromParcel(Parcel in) {
                return new DataResult(in);
            }

            @Override
            public DataResult[] newArray(int size) {
                return new DataResult[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeInt(classId);
            // Hands the same flags on to the nested class's own writeToParcel.
            dest.writeParcelable(classMeditasi, flags);
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public int getClassId() { return classId; }
        public void setClassId(int classId) { this.classId = classId; }
        public DetailMeditation getClassMeditasi() { return classMeditasi; }
        public void setClassMeditasi(DetailMeditation classMeditasi) { this.classMeditasi = classMeditasi; }
    }

    /** The category of a downloaded class, as kept offline. */
    public static class DataCategory implements Serializable {
        /**
         * These fields carry no Gson annotations, and DetailMeditation writes and reads the object
         * whole through Java serialization.
         */
        private String name;
        private String color;
        private String link;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getColor() { return color; }
        public void setColor(String color) { this.color = color; }
        public String getLink() { return link; }
        public void setLink(String link) { this.link = link; }
    }
}
