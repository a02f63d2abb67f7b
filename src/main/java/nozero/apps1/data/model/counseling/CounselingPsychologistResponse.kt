/*
 * A Parcelable tree of schedule replies. The outer Data wraps a list of DataSchedule, each giving
 * one psychologist's day along with the Psycholog profile, its reviews and its categories. Hours
 * come in two lists, hours and hoursAvailable. Both are var MutableLists, so their contents and
 * the lists themselves can be replaced, and an Hour's status and isSelected can change too. The
 * psychologist's details reuse PsychologistProfile.PsikologDetail.
 */
package nozero.apps1.data.model.counseling

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Psychologists' schedules for a day (scheduled counseling): one DataSchedule per psychologist and
 * day, each with its bookable hours.
 */
@Parcelize
data class CounselingPsychologistResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * A second data key sits under the outer one, so the schedules are read as
     * response.data?.data.
     */
    @Parcelize
    data class Data(
        val data: List<DataSchedule>?
    ) : Parcelable {

        @Parcelize
        data class DataSchedule(
            val id: String?,
            val psychologId: Int?,
            val day: String?,
            val date: String?,
            val repeatCounseling: Int?,
            val isAvailable: Boolean,
            val psycholog: Psycholog?,
            var hours: MutableList<Hour>?,
            var hoursAvailable: MutableList<Hour>?
        ) : Parcelable {

            /**
             * isHourPassed and isSelected are plain booleans, so a missing key reads as false.
             */
            @Parcelize
            data class Hour(
                val id: String?,
                val hour: String,
                var status: String?,
                val isHourPassed: Boolean,
                var isSelected: Boolean
            ) : Parcelable

            @Parcelize
            data class Psycholog(
                val id: Int?,
                val name: String?,
                val link: String?,
                val rating: String?,
                val psikologDetail: PsychologistProfile.PsikologDetail?,
                val counselingCategory: List<CounselingCategory>?,
                val psychologReviews: List<PsychologReview>?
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
            }
        }
    }
}
