/*
 * Nests one psychologist's schedule as days, then hours. Only the hours list and each hour's
 * isSelected are mutable, so a picked hour can be marked in place.
 */
package nozero.apps1.data.model.counseling

/**
 * One psychologist's schedule for a chosen day, used to set or change a session's time.
 */
data class CounselingPlusPsychologistSetScheduleResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val id: Int?,
        val name: String?,
        val psychologSchedules: List<PsychologSchedule>
    ) {
        data class PsychologSchedule(
            val id: String,
            val day: String?,
            val date: String?,
            val isAvailable: Boolean,
            var hours: List<Hour>
        ) {
            /**
             * isHourPassed and isSelected are plain booleans, so a missing key reads as false.
             */
            data class Hour(
                val id: String?,
                val hour: String,
                val status: String?,
                val isHourPassed: Boolean,
                var isSelected: Boolean
            )
        }
    }
}
