/*
 * Glide target for a category that already has a local row. When the bitmap arrives, it is saved
 * under a name derived from the category, and the returned path is set as playImage on the shared
 * Category before a background thread writes it back. The Ref holders are shared with the caller,
 * so the caller sees the change to existing.element.
 */
package nozero.apps1.ui.meditation

import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.util.Locale
import kotlin.jvm.internal.Ref
import nozero.apps1.data.model.meditation.CategoryMeditation
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.Category
import nozero.apps1.utils.Helper

// Saves the loaded category image locally, then updates the existing category row on a background thread.
class ExistingCategoryImageTarget(
    private val meditation: Ref.ObjectRef<CategoryMeditation>,
    private val fragment: MeditationFragment,
    private val existing: Ref.ObjectRef<Category>,
    private val mDb: Ref.ObjectRef<AppDatabase>
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        try {
            // For example, "Morning Calm" becomes "morning_calm". A null meditation.element throws
            // here, and the catch below handles it.
            val imageName = meditation.element!!.name.lowercase(Locale.getDefault()).replace(" ", "_")
            val pathImage = Helper.saveImage(
                fragment.requireActivity().applicationContext,
                imageName,
                resource
            )
            if (Helper.isLog()) {
                Log.e("tag", "======== noted: category pathImage $pathImage")
            }
            existing.element!!.playImage = pathImage
            // The update runs off the calling thread and is not awaited, so this method returns
            // before the row changes.
            val thread = Thread {
                mDb.element!!.categoryDao().updateCategory(existing.element!!)
                if (Helper.isLog()) {
                    Log.e("tag", "======== noted: category pathimage " + existing.element)
                }
            }
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
