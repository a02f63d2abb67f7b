/*
 * Holds one meditation class as ClassMeditasiDao stores it in the class_meditasi table, with one
 * getter and setter per column. The twelve-argument constructor sets the core fields and leaves
 * idServer, link and categoryColor null. The second constructor delegates to it, then adds link
 * and categoryColor and turns any cover bitmap into a Base64 PNG string so the image fits a text
 * column. The DAO's read() rebuilds objects through the twelve-argument form and fills the
 * remaining three fields with setters.
 */
package nozero.apps1.sqlite;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** A downloaded meditation class; classId is the server's class id. */
public class ClassMeditasi {
    private int classId;
    private int categoryId;
    private String title;
    private String type;
    /**
     * Kept as text and written to the minutes column unchanged, so no arithmetic is done on it
     * here.
     */
    private String minutes;
    /**
     * Base64 text of a PNG when the cover constructor was given a bitmap; null when no cover was
     * passed.
     */
    private String imageData;
    private String description;
    private boolean statusActive;
    private boolean newClass;
    private boolean isRecommended;
    private boolean isPremium;
    private boolean isDownloadable;
    /**
     * Neither constructor sets this; it is filled through the setter, for example by the DAO when
     * reading a row.
     */
    private String idServer;
    private String link;
    private String categoryColor;

    /**
     * Leaves every int at 0, every boolean false and every string null.
     */
    public ClassMeditasi() {
    }

    /**
     * Parameter order matches positions 0 to 11 of ClassMeditasiDao.COLUMNS, which read() relies
     * on when it calls this constructor.
     */
    public ClassMeditasi(int classId, int categoryId, String title, String type, String minutes, String imageData,
                         String description, boolean statusActive, boolean newClass, boolean isRecommended,
                         boolean isPremium, boolean isDownloadable) {
        this.classId = classId;
        this.categoryId = categoryId;
        this.title = title;
        this.type = type;
        this.minutes = minutes;
        this.imageData = imageData;
        this.description = description;
        this.statusActive = statusActive;
        this.newClass = newClass;
        this.isRecommended = isRecommended;
        this.isPremium = isPremium;
        this.isDownloadable = isDownloadable;
    }

    /** Built from the class detail and its loaded cover, kept as Base64 PNG in imageData. */
    public ClassMeditasi(int categoryId, int classId, String title, String type, String minutes, String description,
                         String link, Bitmap cover, boolean statusActive, boolean newClass, boolean isRecommended,
                         boolean isPremium, boolean isDownloadable, String categoryColor) {
        // This constructor receives categoryId first but passes classId first, matching the other
        // form's order; imageData starts null and stays null when cover is null.
        this(classId, categoryId, title, type, minutes, null, description, statusActive, newClass, isRecommended,
                isPremium, isDownloadable);
        this.link = link;
        this.categoryColor = categoryColor;
        if (cover != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            cover.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Base64.DEFAULT wraps its output with line breaks, so the stored string contains
            // newlines and whatever decodes it must accept them.
            this.imageData = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }
    }

    /** The server class id (same as classId). */
    public int getId() { return classId; }
    public int getClassId() { return classId; }
    public void setClassId(int classId) { this.classId = classId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMinutes() { return minutes; }
    public void setMinutes(String minutes) { this.minutes = minutes; }
    public String getImageData() { return imageData; }
    public void setImageData(String imageData) { this.imageData = imageData; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isStatusActive() { return statusActive; }
    public void setStatusActive(boolean statusActive) { this.statusActive = statusActive; }
    public boolean isNewClass() { return newClass; }
    public void setNewClass(boolean newClass) { this.newClass = newClass; }
    public boolean isRecommended() { return isRecommended; }
    public void setRecommended(boolean recommended) { isRecommended = recommended; }
    public boolean isPremium() { return isPremium; }
    public void setPremium(boolean premium) { isPremium = premium; }
    public boolean isDownloadable() { return isDownloadable; }
    public void setDownloadable(boolean downloadable) { isDownloadable = downloadable; }
    public String getIdServer() { return idServer; }
    public void setIdServer(String idServer) { this.idServer = idServer; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getCategoryColor() { return categoryColor; }
    public void setCategoryColor(String categoryColor) { this.categoryColor = categoryColor; }
}
