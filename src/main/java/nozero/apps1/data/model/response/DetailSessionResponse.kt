package nozero.apps1.data.model.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.counseling.PsychologistProfile

/** One counseling session, as returned after its chat room is set up. */
data class DetailSessionResponse(
    val data: SessionHistory?,
    val message: String?,
    val status: Boolean?
) {
    /** Shapes nested in a session detail that screens hand on to each other. */
    class Data {
        /** The session's psychologist, as the chat passes it to the help and reschedule screens. */
        @Parcelize
        data class Psikolog(
            val id: Int?,
            val name: String?,
            val email: String?,
            val link: String?,
            val rating: String?,
            val psikologDetail: PsychologistProfile.PsikologDetail?
        ) : Parcelable
    }
}
