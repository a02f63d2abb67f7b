/*
 * A single SQLite file is opened through one lazily created instance, which hands out four DAOs
 * bound to this helper. Tables are created on the first getWritableDatabase or getReadableDatabase
 * call when the file does not exist yet, not when the object is built. Raising VERSION makes the
 * next open run onUpgrade.
 */
package nozero.apps1.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local SQLite store: offline meditation catalogue, downloads and unsent finishes. */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String NAME = "app_database.db";
    private static final int VERSION = 1;
    private static AppDatabase instance;

    /**
     * Each DAO receives this before the constructor body runs; CategoryDao only stores the
     * reference and opens the database inside its methods.
     */
    private final CategoryDao categoryDao = new CategoryDao(this);
    private final ClassMeditasiDao classMeditasiDao = new ClassMeditasiDao(this);
    private final SessionDao sessionDao = new SessionDao(this);
    private final FinishDao finishDao = new FinishDao(this);

    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        // Keeps the application context instead of the caller's, so the static instance does not
        // hold an Activity, and synchronized stops two threads from creating two helpers.
        if (instance == null) instance = new AppDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid, so CategoryDao's CONFLICT_REPLACE insert
        // overwrites the row that has the same server id.
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT, description TEXT, "
                + "status_active INTEGER NOT NULL DEFAULT 0, play_image TEXT, color TEXT)");
        db.execSQL("CREATE TABLE class_meditasi (class_id INTEGER PRIMARY KEY, category_id INTEGER, title TEXT, "
                + "type TEXT, minutes TEXT, image_data TEXT, description TEXT, status_active INTEGER NOT NULL DEFAULT 0, "
                + "new_class INTEGER NOT NULL DEFAULT 0, is_recommended INTEGER NOT NULL DEFAULT 0, "
                + "is_premium INTEGER NOT NULL DEFAULT 0, is_downloadable INTEGER NOT NULL DEFAULT 0, id_server TEXT, "
                + "link TEXT, category_color TEXT)");
        db.execSQL("CREATE TABLE session (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, "
                + "class_id INTEGER, session_id INTEGER UNIQUE, title TEXT, description TEXT, "
                + "free INTEGER NOT NULL DEFAULT 0, history INTEGER NOT NULL DEFAULT 0, "
                + "download INTEGER NOT NULL DEFAULT 0, audio_data TEXT)");
        db.execSQL("CREATE TABLE finish (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, class_id INTEGER, "
                + "session_id INTEGER, status TEXT, duration INTEGER, created_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table, downloaded rows and unsent finish rows included, and then onCreate
        // rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS class_meditasi");
        db.execSQL("DROP TABLE IF EXISTS session");
        db.execSQL("DROP TABLE IF EXISTS finish");
        onCreate(db);
    }

    public CategoryDao categoryDao() { return categoryDao; }

    public ClassMeditasiDao classMeditasiDao() { return classMeditasiDao; }

    public SessionDao sessionDao() { return sessionDao; }

    public FinishDao finishDao() { return finishDao; }
}
