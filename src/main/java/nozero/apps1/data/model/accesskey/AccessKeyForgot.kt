package nozero.apps1.data.model.accesskey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Reply to the journal PIN forgot / verify / change requests. */
@Parcelize
data class AccessKeyForgot(
    val data: String?,
    val message: String?,
    val status: Boolean?
) : Parcelable
