/*
 * Glide target for a category with no local row yet. Once the bitmap loads, it is saved under a
 * name derived from the category name. A new Category is then built from the downloaded fields and
 * the saved path. The insert runs on a thread started here and not awaited, so the row may not
 * exist yet when onResourceReady returns.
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

// Saves the loaded category image locally, then inserts a new category row on a background thread.
class NewCategoryImageTarget(
    private val meditation: CategoryMeditation,
    private val fragment: MeditationFragment,
    private val mDb: Ref.ObjectRef<AppDatabase>
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        try {
            // For example, "Deep Sleep" becomes "deep_sleep" before it is passed to saveImage as
            // the file name.
            val imageName = meditation.name.lowercase(Locale.getDefault()).replace(" ", "_")
            val pathImage = Helper.saveImage(
                fragment.requireActivity().applicationContext,
                imageName,
                resource
            )
            if (Helper.isLog()) {
                Log.e("tag", "======== noted: category pathImage $pathImage")
            }
            // The insert thread reads the Category through this holder.
            val category = Ref.ObjectRef<Category>()
            // The arguments are positional, with the saved image path fourth and the remote id
            // last, so their order must match the Category constructor.
            category.element = Category(
                meditation.name,
                meditation.description,
                meditation.statusActive,
                pathImage,
                meditation.color,
                meditation.id
            )
            val thread = Thread {
                // The id is logged after this call, so the log shows the id as it stands once
                // insertCategory has returned.
                mDb.element!!.categoryDao().insertCategory(category.element!!)
                if (Helper.isLog()) {
                    Log.e("tag", "======== noted: category " + category.element!!.id)
                }
            }
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
