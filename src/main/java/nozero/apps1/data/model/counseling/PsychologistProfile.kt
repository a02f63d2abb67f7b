/*
 * Models a psychologist as a tree of @Parcelize data classes with nullable properties.
 * PsikologDetail is also reused by ListCounselorResponse's counselor, and PsychologistProfile
 * itself by ReviewCounseling. Topic names sit two levels deep here: each PsikologCategory wraps a
 * KonselingCategory holding the name.
 */
package nozero.apps1.data.model.counseling

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A psychologist (or counselor) as the counseling endpoints return it: name and photo, the
 * professional details, the topics handled and the clients' reviews.
 */
@Parcelize
data class PsychologistProfile(
    val id: Int?,
    val name: String?,
    val email: String?,
    val link: String?,
    val rating: String?,
    val psikologDetail: PsikologDetail?,
    val psikologCategory: List<PsikologCategory>?,
    val psychologReviews: List<PsychologReview>?
) : Parcelable {

    /**
     * officialDate is kept as a raw String; nothing here parses it.
     */
    @Parcelize
    data class PsikologDetail(
        val id: Int?,
        val type: String?,
        val noSIPP: String?,
        val intro: String?,
        val specialization: String?,
        val officialDate: String?,
        val imageHeaderLink: String?
    ) : Parcelable

    @Parcelize
    data class PsikologCategory(
        val id: Int?,
        val konselingCategory: KonselingCategory?
    ) : Parcelable {
        @Parcelize
        data class KonselingCategory(
            val id: Int?,
            val name: String?
        ) : Parcelable
    }

    /**
     * Same shape as ListCounselorResponse's review class but a distinct type, so the two aren't
     * interchangeable.
     */
    @Parcelize
    data class PsychologReview(
        val id: Int?,
        val name: String?,
        val age: Int?,
        val review: String?
    ) : Parcelable
}
