package nozero.apps1.sqlite

/** A meditation finish recorded offline, sent to the server on the next sync. */
data class Finish(
    var id: Int = 0,
    var userId: String? = null,
    var classId: Int = 0,
    var sessionId: Int = 0,
    var status: String? = null,
    var duration: Int = 0,
    var createdAt: String? = null
)
