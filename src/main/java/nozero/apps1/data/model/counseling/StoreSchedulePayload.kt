package nozero.apps1.data.model.counseling

/**
 * Body sent to store (or change) the schedule of a counseling session.
 */
data class StoreSchedulePayload(
    val sessionId: String,
    val scheduleOpId: String?,
    val scheduleOpHourId: String,
    val userPackageId: String,
    val sessionPlanId: String?
)
