/*
 * Maps Category objects to rows of the category table and back through AppDatabase's helper.
 * Writes go through values(), and reads go through read(), which depends on the column order in
 * COLUMNS.
 */
package nozero.apps1.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Rows of the category table. */
public class CategoryDao {
    private final AppDatabase db;

    CategoryDao(AppDatabase db) {
        this.db = db;
    }

    private static ContentValues values(Category c) {
        ContentValues v = new ContentValues();
        v.put("id", c.getId());
        v.put("name", c.getName());
        v.put("description", c.getDescription());
        // Stored as 1 or 0; read() turns any non-zero value back into true, so a stored 2 also
        // reads as true.
        v.put("status_active", c.isStatusActive() ? 1 : 0);
        v.put("play_image", c.getPlayImage());
        v.put("color", c.getColor());
        return v;
    }

    private static Category read(Cursor c) {
        // The indexes follow COLUMNS: 0 id, 1 name, 2 description, 3 status_active, 4 play_image,
        // 5 color, so any change to COLUMNS has to be made here too.
        return new Category(c.getString(1), c.getString(2), c.getInt(3) != 0, c.getString(4), c.getString(5),
                c.getInt(0));
    }

    private static final String COLUMNS = "id, name, description, status_active, play_image, color";

    public void insertCategory(Category category) {
        db.getWritableDatabase().insertWithOnConflict("category", null, values(category),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateCategory(Category category) {
        // Matches on id only; if no row has that id, nothing is written, and the row count that
        // update returns is ignored.
        db.getWritableDatabase().update("category", values(category), "id = ?",
                new String[]{String.valueOf(category.getId())});
    }

    public List<Category> loadAllCategory() {
        List<Category> list = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM category", null)) {
            while (c.moveToNext()) list.add(read(c));
        }
        return list;
    }

    public Category loadCategoryById(int id) {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM category WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            // Returns null when no row has that id; id is the primary key, so at most one row can
            // match.
            return c.moveToFirst() ? read(c) : null;
        }
    }
}
