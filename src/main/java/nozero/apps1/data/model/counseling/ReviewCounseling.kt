/*
 * Models the list of sessions awaiting review: each Data pairs the session with its psychologist
 * (PsychologistProfile) and a slim Package that in turn holds a Cluster. Package and Cluster here
 * are their own types, not PackageResponse's, and all properties are nullable.
 */
package nozero.apps1.data.model.counseling

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Finished counseling sessions the user has not reviewed yet.
 */
@Parcelize
data class ReviewCounseling(
    val data: List<Data>?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * userPackageId ties the session to the user's purchased package.
     */
    @Parcelize
    data class Data(
        val id: Int?,
        val title: String?,
        val endDate: String?,
        val packageType: String?,
        val userPackageId: Int?,
        val psikolog: PsychologistProfile?,
        val `package`: Package?
    ) : Parcelable

    @Parcelize
    data class Package(
        val id: Int?,
        val name: String?,
        val category: String?,
        val cluster: Cluster?
    ) : Parcelable

    /**
     * Carries tier and counselingType only, without the name PackageResponse's cluster has.
     */
    @Parcelize
    data class Cluster(
        val id: Int?,
        val tier: String?,
        val counselingType: String?
    ) : Parcelable
}
