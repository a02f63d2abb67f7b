/*
 * Gson target for one session of a meditation class: its position in the class, whether it is
 * free, its audio link, a list of intro slides and, when the JSON has it, the user's play history.
 * The outer class and both nested classes implement Serializable, so a whole session with its
 * slides and history can go into a Bundle or Intent extra as one object. The nested classes must
 * stay Serializable, or serialising the outer object throws NotSerializableException. Every field
 * is a boxed type, so a key missing from the JSON leaves it null rather than 0 or false.
 */
package nozero.apps1.data.model.view;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** One session of a meditation class, with its intro slides and the user's play history. */
public class MeditationSession implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("classId")
    @Expose
    private Integer classId;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Position of the session within its class; it is boxed, so callers must check for null before
     * unboxing it.
     */
    @SerializedName("index")
    @Expose
    private Integer index;

    @SerializedName("free")
    @Expose
    private Boolean free;

    @SerializedName("linkAudio")
    @Expose
    private String linkAudio;

    /**
     * Here the JSON key "description" holds a list of slides, not a text, and each element maps to
     * the nested Description.
     */
    @SerializedName("description")
    @Expose
    private List<Description> description;

    @SerializedName("historyMeditasi")
    @Expose
    private HistoryMeditasi historyMeditasi;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public Integer getClassId() { return classId; }
    public void setClassId(Integer classId) { this.classId = classId; }
    public Integer getIndex() { return index; }
    public void setIndex(Integer index) { this.index = index; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Boolean getFree() { return free; }
    public void setFree(Boolean free) { this.free = free; }
    public String getLinkAudio() { return linkAudio; }
    public void setLinkAudio(String linkAudio) { this.linkAudio = linkAudio; }
    public List<Description> getDescription() { return description; }
    public void setDescription(List<Description> description) { this.description = description; }
    public HistoryMeditasi getHistoryMeditasi() { return historyMeditasi; }
    public void setHistoryMeditasi(HistoryMeditasi historyMeditasi) { this.historyMeditasi = historyMeditasi; }

    /** One intro slide: its text and an optional image. */
    public static class Description implements Serializable {
        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("linkImage")
        @Expose
        private String linkImage;

        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getLinkImage() { return linkImage; }
        public void setLinkImage(String linkImage) { this.linkImage = linkImage; }
    }

    /** Present when the user has played the session before. */
    public static class HistoryMeditasi implements Serializable {
        @SerializedName("id")
        @Expose
        private Integer id;

        /**
         * Kept as the server's raw string; nothing in this class checks or limits its values.
         */
        @SerializedName("status")
        @Expose
        private String status;

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
    }
}
