/*
 * Plain holder for one category row; CategoryDao maps it to and from the category table and stores
 * statusActive as 0 or 1.
 */
package nozero.apps1.sqlite;

/** A meditation category kept for offline use; id is the server's category id. */
public class Category {
    private int id;
    private String name;
    private String description;
    private boolean statusActive;
    private String playImage;
    private String color;

    /**
     * id comes last, after color, unlike the table, where id is the first column.
     */
    public Category(String name, String description, boolean statusActive, String playImage, String color, int id) {
        this.name = name;
        this.description = description;
        this.statusActive = statusActive;
        this.playImage = playImage;
        this.color = color;
        this.id = id;
    }

    public int getId() { return id; }
    /** The server category id (same as id). */
    public int getCategoryId() { return id; }
    /**
     * setId also changes what getCategoryId returns, since both read the same field.
     */
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isStatusActive() { return statusActive; }
    /**
     * Returns the same field as isStatusActive, so callers may use either name.
     */
    public boolean getStatusActive() { return statusActive; }
    public void setStatusActive(boolean statusActive) { this.statusActive = statusActive; }
    public String getPlayImage() { return playImage; }
    public void setPlayImage(String playImage) { this.playImage = playImage; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
