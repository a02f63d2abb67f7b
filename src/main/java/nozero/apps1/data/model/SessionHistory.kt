package nozero.apps1.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage

/**
 * One session of a counseling package, with its schedule, its Qiscus chat room and its state
 * ("request", "open", "starting", "ongoing", "closed", "expired", "waiting").
 */
@Parcelize
data class SessionHistory(
    var id: Int? = null,
    var userPackageId: Int? = null,
    var packageId: Int? = null,
    var packageType: String? = null,
    var title: String? = null,
    var status: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var actualStartedAt: String? = null,
    var actualEndedAt: String? = null,
    var qiscusRoomId: String? = null,
    var createdAt: String? = null,
    var updatedAt: String? = null,
    var followup: Followup? = null,
    var psikolog: PsychologistProfile? = null,
    var `package`: UserPackage.Package? = null
) : Parcelable {

    /** The free follow-up chat after a closed session. */
    @Parcelize
    data class Followup(
        var id: Int? = null,
        var startedAt: String? = null,
        var finishedAt: String? = null
    ) : Parcelable
}
