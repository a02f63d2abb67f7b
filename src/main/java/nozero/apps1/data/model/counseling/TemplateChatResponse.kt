package nozero.apps1.data.model.counseling

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The user's quick-reply chat templates, as the template index returns them. */
@Parcelize
data class TemplateChatResponse(
    val data: List<Data>,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /** One template. isSelected and showCheckBox are screen state, not server fields. */
    @Parcelize
    data class Data(
        val id: String,
        val message: String?,
        val createdAt: String?,
        val updatedAt: String?,
        var isSelected: Boolean = false,
        var showCheckBox: Boolean = false
    ) : Parcelable {
        val isShowCheckBox: Boolean
            get() = showCheckBox
    }
}
