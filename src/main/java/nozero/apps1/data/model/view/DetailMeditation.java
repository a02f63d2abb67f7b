/*
 * Holds a class's fields as Gson fills them under the "class" and "classes" keys of other replies,
 * and writes them to and reads them from a Parcel. Scalars go through writeValue/readValue or
 * writeString/readString. The sessions list, the favourite marks and the category go through Java
 * serialization, which is why Userfavorit and DownloadMeditation.DataCategory implement
 * Serializable and why every element of these lists must be serializable. writeToParcel and the
 * Parcel constructor must keep the same order of fields.
 */
package nozero.apps1.data.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nozero.apps1.data.model.meditation.DownloadMeditation;

/**
 * A meditation class with its sessions, as the class endpoints return it and as it is rebuilt
 * from the offline tables (then categoryDownload holds the stored category). Java beans, so
 * Kotlin callers read the nullable fields as platform types.
 */
public class DetailMeditation implements Parcelable {

    /**
     * Boxed Integer, so a reply without "id" leaves it null instead of 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("categoryId")
    @Expose
    private Integer categoryId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Kept as the string the reply sends; nothing in this class parses it.
     */
    @SerializedName("minutes")
    @Expose
    private String minutes;

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("statusActive")
    @Expose
    private Boolean statusActive;

    @SerializedName("newMeditasi")
    @Expose
    private Boolean newMeditasi;

    /**
     * The is-prefixed booleans keep their JSON names, so their getters come out as
     * getIsRecommended, getIsPremium and getIsDownloadable.
     */
    @SerializedName("isRecommended")
    @Expose
    private Boolean isRecommended;

    @SerializedName("isPremium")
    @Expose
    private Boolean isPremium;

    @SerializedName("isDownloadable")
    @Expose
    private Boolean isDownloadable;

    /**
     * Stays null when the reply has no "sessions" key. writeToParcel copies it before serializing.
     */
    @SerializedName("sessions")
    @Expose
    private List<MeditationSession> sessions;

    /**
     * Gson matches the key "userfavorits" exactly, so changing the annotation value would leave
     * this field null.
     */
    @SerializedName("userfavorits")
    @Expose
    private List<Userfavorit> userfavorits;

    @SerializedName("coverImage")
    @Expose
    private String coverImage;

    @SerializedName("categoryColor")
    @Expose
    private String categoryColor;

    /** The class's category: sent with a download, or rebuilt from the offline tables. */
    @SerializedName("category")
    @Expose
    private DownloadMeditation.DataCategory categoryDownload;

    /**
     * The no-arg constructor that DownloadMeditation.DataResult uses for its default nested class.
     */
    public DetailMeditation() {
    }

    /**
     * The unchecked casts rely on writeToParcel having written these objects as ArrayLists of the
     * stated element types.
     */
    @SuppressWarnings("unchecked")
    protected DetailMeditation(Parcel in) {
        // Order matches writeToParcel: two Integers, six strings, five Booleans, three serialized
        // objects, then coverImage and categoryColor. These last two come after the serialized
        // objects in both methods, unlike their order of declaration, so a new field must go in at
        // the same position in both methods.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        categoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        name = in.readString();
        description = in.readString();
        type = in.readString();
        minutes = in.readString();
        link = in.readString();
        statusActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
        newMeditasi = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isRecommended = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isPremium = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isDownloadable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readSerializable returns null when null was written, so a class without sessions stays
        // null after the round trip.
        sessions = (List<MeditationSession>) in.readSerializable();
        userfavorits = (List<Userfavorit>) in.readSerializable();
        // Works only while DataCategory stays Serializable, both for this read and for the
        // matching write.
        categoryDownload = (DownloadMeditation.DataCategory) in.readSerializable();
        coverImage = in.readString();
        categoryColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue handles null Integers and Booleans, which writeInt could not.
        dest.writeValue(id);
        dest.writeValue(categoryId);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(minutes);
        dest.writeString(link);
        dest.writeValue(statusActive);
        dest.writeValue(newMeditasi);
        dest.writeValue(isRecommended);
        dest.writeValue(isPremium);
        dest.writeValue(isDownloadable);
        // The field's declared type, List, is not Serializable, but ArrayList is, so the list is
        // copied first. A list of 3 sessions goes out as a 3-element ArrayList, and the field's
        // own list is left untouched. A null list is written as null, so the reader restores null.
        dest.writeSerializable(sessions == null ? null : new ArrayList<>(sessions));
        dest.writeSerializable(userfavorits == null ? null : new ArrayList<>(userfavorits));
        // Written as one serialized object carrying name, color and link.
        dest.writeSerializable(categoryDownload);
        dest.writeString(coverImage);
        dest.writeString(categoryColor);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * readParcelable in DownloadMeditation.DataResult finds this CREATOR to rebuild the nested
     * class.
     */
    public static final Creator<DetailMeditation> CREATOR = new Creator<DetailMeditation>() {
        @Override
        public DetailMeditation createFromParcel(Parcel in) {
            return new DetailMeditation(in);
        }

        @Override
        public DetailMeditation[] newArray(int size) {
            return new DetailMeditation[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getStatusActive() {
        return statusActive;
    }

    public void setStatusActive(Boolean statusActive) {
        this.statusActive = statusActive;
    }

    public Boolean getNewMeditasi() {
        return newMeditasi;
    }

    public void setNewMeditasi(Boolean newMeditasi) {
        this.newMeditasi = newMeditasi;
    }

    public Boolean getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(Boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public Boolean getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(Boolean isPremium) {
        this.isPremium = isPremium;
    }

    public Boolean getIsDownloadable() {
        return isDownloadable;
    }

    public void setIsDownloadable(Boolean isDownloadable) {
        this.isDownloadable = isDownloadable;
    }

    /**
     * Returns the list itself rather than a copy, so a caller that changes it changes this class
     * too.
     */
    public List<MeditationSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<MeditationSession> sessions) {
        this.sessions = sessions;
    }

    /**
     * Returns the stored list itself, which may be null when the reply had no "userfavorits" key.
     */
    public List<Userfavorit> getUserfavorits() {
        return userfavorits;
    }

    public void setUserfavorits(List<Userfavorit> userfavorits) {
        this.userfavorits = userfavorits;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    /**
     * Null for a class read from a reply without a "category" key.
     */
    public DownloadMeditation.DataCategory getCategoryDownload() {
        return categoryDownload;
    }

    public void setCategoryDownload(DownloadMeditation.DataCategory categoryDownload) {
        this.categoryDownload = categoryDownload;
    }

    /** The user's favourite mark on this class. */
    public static class Userfavorit implements Serializable {
        /**
         * Only the mark's id is kept. Userfavorit is Serializable so that the list holding it can
         * pass through writeSerializable.
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }
}
