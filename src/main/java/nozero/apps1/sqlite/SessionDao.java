/*
 * Maps Session objects to rows of the session table. An insert copies the generated row id back
 * into the object, but updates and deletes are keyed on the server session_id, not on that id. All
 * three loaders go through query() and read(), which depend on the order in COLUMNS. Booleans are
 * stored as 1 or 0.
 */
package nozero.apps1.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Rows of the session table, looked up by the server's session and class ids. */
public class SessionDao {
    private final AppDatabase db;

    SessionDao(AppDatabase db) {
        this.db = db;
    }

    /**
     * read() reads by position, from id at index 0 to audio_data at index 9; a change here needs
     * the same change there.
     */
    private static final String COLUMNS = "id, category_id, class_id, session_id, title, description, free, "
            + "history, download, audio_data";

    private static ContentValues values(Session s) {
        ContentValues v = new ContentValues();
        // id is never put, so an insert lets the database assign it and an update leaves it
        // unchanged.
        v.put("category_id", s.getCategoryId());
        v.put("class_id", s.getClassId());
        v.put("session_id", s.getSessionId());
        v.put("title", s.getTitle());
        v.put("description", s.getDescription());
        v.put("free", s.isFree() ? 1 : 0);
        v.put("history", s.isHistory() ? 1 : 0);
        v.put("download", s.isDownload() ? 1 : 0);
        v.put("audio_data", s.getAudioData());
        return v;
    }

    private static Session read(Cursor c) {
        Session s = new Session(c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5),
                c.getInt(6) != 0, c.getInt(7) != 0);
        s.setId(c.getInt(0));
        s.setDownload(c.getInt(8) != 0);
        s.setAudioData(c.getString(9));
        return s;
    }

    private List<Session> query(String where, String[] args) {
        List<Session> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM session" + where, args)) {
            while (c.moveToNext()) list.add(read(c));
        }
        return list;
    }

    public void insertSession(Session s) {
        // CONFLICT_REPLACE replaces a row that clashes on a unique or primary key. The returned id
        // is the new row's, or -1 on failure, in which case s keeps its previous id.
        long id = db.getWritableDatabase().insertWithOnConflict("session", null, values(s),
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) s.setId((int) id);
    }

    /** Updates the row of s's server session id. */
    public void updateSession(Session s) {
        // Every row with this session_id is updated, whatever its local id.
        db.getWritableDatabase().update("session", values(s), "session_id = ?",
                new String[]{String.valueOf(s.getSessionId())});
    }

    public void delete(Session s) {
        // Removes every row with this session_id, not only the row whose local id s carries.
        db.getWritableDatabase().delete("session", "session_id = ?", new String[]{String.valueOf(s.getSessionId())});
    }

    public List<Session> loadAllSession() {
        return query("", null);
    }

    public List<Session> loadSessionByClassId(int classId) {
        return query(" WHERE class_id = ?", new String[]{String.valueOf(classId)});
    }

    public Session loadSessionById(int sessionId) {
        List<Session> list = query(" WHERE session_id = ?", new String[]{String.valueOf(sessionId)});
        // Returns null when nothing matches; when several rows match, only the first is returned.
        return list.isEmpty() ? null : list.get(0);
    }
}
