/*
 * Stores Finish records in the finish table and reads them back. Both loaders go through query(),
 * which appends an optional WHERE clause to one fixed SELECT. insertFinish leaves id out so the
 * database assigns it, then copies that id into the object; delete later matches on that id.
 */
package nozero.apps1.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Rows of the finish table. */
public class FinishDao {
    private final AppDatabase db;

    FinishDao(AppDatabase db) {
        this.db = db;
    }

    private static final String COLUMNS = "id, user_id, class_id, session_id, status, duration, created_at";

    /**
     * where is concatenated right after the table name, so it must be empty or start with a space;
     * args needs one value per ? in where.
     */
    private List<Finish> query(String where, String[] args) {
        List<Finish> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM finish" + where, args)) {
            while (c.moveToNext()) {
                list.add(new Finish(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4),
                        c.getInt(5), c.getString(6)));
            }
        }
        return list;
    }

    public void insertFinish(Finish f) {
        ContentValues v = new ContentValues();
        v.put("user_id", f.getUserId());
        v.put("class_id", f.getClassId());
        v.put("session_id", f.getSessionId());
        v.put("status", f.getStatus());
        v.put("duration", f.getDuration());
        v.put("created_at", f.getCreatedAt());
        // insert returns the new row id, or -1 on failure. Only a positive id is copied back, so
        // after a failed insert f keeps its old id (0 for a new Finish).
        long id = db.getWritableDatabase().insert("finish", null, v);
        if (id > 0) f.setId((int) id);
    }

    public void delete(Finish f) {
        db.getWritableDatabase().delete("finish", "id = ?", new String[]{String.valueOf(f.getId())});
    }

    public List<Finish> loadAllFinish() {
        return query("", null);
    }

    public List<Finish> loadFinishByUserId(String userId) {
        // A null userId is bound as an empty string, so rows whose user_id is NULL are never
        // returned, because = does not match NULL.
        return query(" WHERE user_id = ?", new String[]{userId == null ? "" : userId});
    }
}
