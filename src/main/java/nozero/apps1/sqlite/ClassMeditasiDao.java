/*
 * Maps ClassMeditasi objects to rows of class_meditasi and back, keyed on class_id. values() turns
 * an object into ContentValues for insertClass and updateClass, and read() turns a cursor row into
 * an object for the two loaders. Both depend on the column order in COLUMNS. Booleans are written
 * as 1 or 0 and read back as true when nonzero, and each call runs one statement on a database
 * taken from db.
 */
package nozero.apps1.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Rows of the class_meditasi table. */
public class ClassMeditasiDao {
    private final AppDatabase db;

    /**
     * Package-private, so only code in the sqlite package can create the DAO.
     */
    ClassMeditasiDao(AppDatabase db) {
        this.db = db;
    }

    /**
     * read() reads by position: class_id is index 0 and category_color index 14. Adding or moving
     * a column here needs the same change in read().
     */
    private static final String COLUMNS = "class_id, category_id, title, type, minutes, image_data, description, "
            + "status_active, new_class, is_recommended, is_premium, is_downloadable, id_server, link, category_color";

    private static ContentValues values(ClassMeditasi m) {
        ContentValues v = new ContentValues();
        v.put("class_id", m.getClassId());
        v.put("category_id", m.getCategoryId());
        v.put("title", m.getTitle());
        v.put("type", m.getType());
        v.put("minutes", m.getMinutes());
        v.put("image_data", m.getImageData());
        v.put("description", m.getDescription());
        v.put("status_active", m.isStatusActive() ? 1 : 0);
        v.put("new_class", m.isNewClass() ? 1 : 0);
        v.put("is_recommended", m.isRecommended() ? 1 : 0);
        v.put("is_premium", m.isPremium() ? 1 : 0);
        v.put("is_downloadable", m.isDownloadable() ? 1 : 0);
        v.put("id_server", m.getIdServer());
        v.put("link", m.getLink());
        v.put("category_color", m.getCategoryColor());
        return v;
    }

    /**
     * Indexes 0 to 11 go to the twelve-argument constructor in its parameter order; 12 to 14 are
     * set afterwards because that constructor has no slots for them.
     */
    private static ClassMeditasi read(Cursor c) {
        ClassMeditasi m = new ClassMeditasi(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
                c.getString(4), c.getString(5), c.getString(6), c.getInt(7) != 0, c.getInt(8) != 0,
                c.getInt(9) != 0, c.getInt(10) != 0, c.getInt(11) != 0);
        m.setIdServer(c.getString(12));
        m.setLink(c.getString(13));
        m.setCategoryColor(c.getString(14));
        return m;
    }

    public void insertClass(ClassMeditasi m) {
        // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or primary
        // key is deleted and this one is written in full, so storing a class again overwrites it
        // instead of failing.
        db.getWritableDatabase().insertWithOnConflict("class_meditasi", null, values(m),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateClass(ClassMeditasi m) {
        // Matches on class_id. When no row has that id, nothing is written and no row is added.
        db.getWritableDatabase().update("class_meditasi", values(m), "class_id = ?",
                new String[]{String.valueOf(m.getClassId())});
    }

    public void delete(ClassMeditasi m) {
        db.getWritableDatabase().delete("class_meditasi", "class_id = ?",
                new String[]{String.valueOf(m.getClassId())});
    }

    public List<ClassMeditasi> loadAllClass() {
        List<ClassMeditasi> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM class_meditasi", null)) {
            while (c.moveToNext()) list.add(read(c));
        }
        return list;
    }

    public ClassMeditasi loadClassById(int classId) {
        try (Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT " + COLUMNS + " FROM class_meditasi WHERE class_id = ?",
                new String[]{String.valueOf(classId)})) {
            // Returns null when no row matches; if several rows match, only the first cursor row
            // is used.
            return c.moveToFirst() ? read(c) : null;
        }
    }
}
