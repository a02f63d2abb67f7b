/*
 * Models the reply that lists on-duty counselors as a tree of Parcelable data classes. The wrapper
 * holds one Data, which pairs a list of schedules with a single package; each schedule carries its
 * counselor, and each counselor carries categories, reviews and sessions. Every property is
 * nullable, so readers must null-check at each level. @Parcelize generates the parceling, so the
 * whole tree can travel in a Bundle, including the PsikologDetail borrowed from
 * PsychologistProfile.
 */
package nozero.apps1.data.model.counseling

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Counselors on duty for instant counseling, with the instant package they are sold with.
 */
@Parcelize
data class ListCounselorResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * Unlike the wrapper's Boolean status, this status is a String.
     */
    @Parcelize
    data class Data(
        val status: String?,
        val schedules: List<Schedule>?,
        val `package`: Package?
    ) : Parcelable {

        /**
         * status is the only var here, so it can be changed in place; as a data class property it
         * also takes part in equals and hashCode.
         */
        @Parcelize
        data class Schedule(
            val id: Int?,
            val counselorId: Int?,
            val shiftId: Int?,
            val day: String?,
            var status: String?,
            val counselor: Counselor?
        ) : Parcelable {

            /**
             * Categories are flat id/name pairs here, unlike PsychologistProfile's two-level
             * categories.
             */
            @Parcelize
            data class Counselor(
                val id: Int?,
                val name: String?,
                val email: String?,
                val link: String?,
                val rating: String?,
                val psikologDetail: PsychologistProfile.PsikologDetail?,
                val counselingCategory: List<CounselingCategory>?,
                val psychologReviews: List<PsychologReview>?,
                val sessionCounselings: List<SessionCounselings>?
            ) : Parcelable {

                @Parcelize
                data class CounselingCategory(
                    val id: Int?,
                    val name: String?
                ) : Parcelable

                @Parcelize
                data class PsychologReview(
                    val id: Int?,
                    val name: String?,
                    val age: Int?,
                    val review: String?
                ) : Parcelable

                /**
                 * Sessions this counselor holds, each tied to a user id.
                 */
                @Parcelize
                data class SessionCounselings(
                    val id: Int?,
                    val userId: Int?,
                    val status: String?
                ) : Parcelable
            }
        }

        /**
         * The three prices are separate Ints; no relation among them is checked here.
         */
        @Parcelize
        data class Package(
            val id: Int?,
            val name: String?,
            val duration: Int?,
            val initialPrice: Int?,
            val priceCut: Int?,
            val priceTotal: Int?
        ) : Parcelable
    }
}
