/*
 * Models a counseling-category list reply; @Parcelize generates the Parcelable code so the list
 * can be passed between Android components, and every field may be null.
 */
package nozero.apps1.data.model.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CategoryCounselingResponse(
    val data: List<Data>?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val description: String?,
        val id: Int?,
        val name: String?,
        val position: Int?,
        val iconLink: String?,
        val icon: String?
    ) : Parcelable
}
