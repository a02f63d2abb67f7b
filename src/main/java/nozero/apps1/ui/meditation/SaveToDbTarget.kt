/*
 * Glide bitmap target that saves a loaded class image to storage, named from the activity's
 * current class title. It then inserts a ClassMeditasi row pointing at that image path, through
 * the shared database reference, on a background thread. Any exception raised before that thread
 * starts is caught and printed, and no row is inserted.
 */
package nozero.apps1.ui.meditation

import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.util.Locale
import kotlin.text.replace
import kotlin.jvm.internal.Ref
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.ClassMeditasi
import nozero.apps1.utils.Helper

class SaveToDbTarget(
    private val activity: DetailMeditationActivity,
    private val mDb: Ref.ObjectRef<AppDatabase>
) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

        try {
            var pathImage = Helper.saveImage(
                activity.applicationContext,
                activity.dataClass!!.title!!.lowercase(Locale.getDefault()).replace(" ", "_"),
                resource
            )
            if (Helper.isLog()) {
                Log.e(
                    "tag",
                    "======== noted: category pathImage $pathImage"
                )
            }

            // Missing flags are stored as false
            val newClass = ClassMeditasi(
                activity!!.dataClass!!.id!!,
                activity!!.dataClass!!.categoryId!!,
                activity!!.dataClass!!.title,
                activity!!.dataClass!!.type,
                activity!!.dataClass!!.minutes,
                pathImage,
                activity!!.dataClass!!.description,
                activity!!.dataClass!!.statusActive ?: false,
                activity!!.dataClass!!.newMeditasi ?: false,
                activity!!.dataClass!!.isRecommended ?: false,
                activity!!.dataClass!!.isPremium ?: false,
                activity!!.dataClass!!.isDownloadable ?: false
            )


            // The insert runs on a new thread so this callback does not wait on the database.
            // Exceptions inside the thread escape the surrounding try.
            Thread {
                mDb.element.classMeditasiDao().insertClass(newClass)
                if (Helper.isLog()) {
                    Log.e(
                        "tag",
                        "======== noted: newClass ${newClass.id}"
                    )
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
