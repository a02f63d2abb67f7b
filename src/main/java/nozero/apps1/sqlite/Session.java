/*
 * Holds one session row of a downloaded class for SessionDao. id is the local row id produced by
 * the insert, while classId and sessionId tie the row to the server's records. The seven-argument
 * constructor leaves id at 0, download false and audioData null; SessionDao's read() sets those
 * three afterwards from the cursor.
 */
package nozero.apps1.sqlite;

/** A session of a downloaded class; sessionId is the server's session id, audioData the cached audio key. */
public class Session {
    /**
     * Local row id. It stays 0 until insertSession stores the generated id or read() copies it
     * from a row.
     */
    private int id;
    private int categoryId;
    private int classId;
    private int sessionId;
    private String title;
    private String description;
    private boolean free;
    private boolean history;
    /**
     * Neither constructor takes this flag; it is set only through setDownload.
     */
    private boolean download;
    private String audioData;

    public Session() {
    }

    /**
     * Parameter order matches cursor columns 1 to 7 in SessionDao's read(), which skips id at
     * column 0.
     */
    public Session(int categoryId, int classId, int sessionId, String title, String description, boolean free,
                   boolean history) {
        this.categoryId = categoryId;
        this.classId = classId;
        this.sessionId = sessionId;
        this.title = title;
        this.description = description;
        this.free = free;
        this.history = history;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getClassId() { return classId; }
    public void setClassId(int classId) { this.classId = classId; }
    public int getSessionId() { return sessionId; }
    public void setSessionId(int sessionId) { this.sessionId = sessionId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public boolean isHistory() { return history; }
    public void setHistory(boolean history) { this.history = history; }
    public boolean isDownload() { return download; }
    public void setDownload(boolean download) { this.download = download; }
    public String getAudioData() { return audioData; }
    public void setAudioData(String audioData) { this.audioData = audioData; }
}
