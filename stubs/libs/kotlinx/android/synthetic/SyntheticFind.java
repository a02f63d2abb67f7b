/*
 * Finds a view by id in a view, activity, fragment or dialog.
 */
package kotlinx.android.synthetic;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import androidx.fragment.app.Fragment;

/** Stand-in for the kotlin-android-extensions runtime lookup: unannotated, so Kotlin sees platform types. */
public final class SyntheticFind {
    private SyntheticFind() {}

    public static <T extends View> T find(View v, int id) { return v == null ? null : v.<T>findViewById(id); }

    public static <T extends View> T find(Activity a, int id) { return a.<T>findViewById(id); }

    public static <T extends View> T find(Fragment f, int id) { return find(f.getView(), id); }

    public static <T extends View> T find(Dialog d, int id) { return d.<T>findViewById(id); }
}
