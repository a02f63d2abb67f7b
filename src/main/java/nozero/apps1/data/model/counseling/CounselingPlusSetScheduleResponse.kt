package nozero.apps1.data.model.counseling

/**
 * Answer to storing a counseling session's schedule.
 */
data class CounselingPlusSetScheduleResponse(
    val data: Any?,
    val message: String?,
    val status: Boolean?
)
