package nozero.apps1.data.model.counseling

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The session durations (in minutes) a counseling tier offers, per way of counseling.
 */
@Parcelize
data class CounselingTierFieldResponse(
    val data: Data,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        var text: List<Int>?,
        var call: List<Int>?,
        var video: List<Int>?
    ) : Parcelable
}
