package com.session.core.interfaces

/**
 * Where a receipt post stands in moderation, as IModerateReceiptHelper.getStatus tells it.
 */
enum class ModerateReceiptStatus {
    /** Waits for a decision. */
    NeedModerate,
    /** Put aside; still waits for a decision. */
    NeedModerateSkipped,
    /** An approval that will be sent after a short delay, still cancelable. */
    InQueue,
    /** A decision is being sent. */
    InProgress,
    Approved,
    Canceled,
    /** Not a receipt that can be moderated. */
    Unmoderatable
}

/**
 * True while the receipt still waits for a decision (put aside included).
 */
@get:JvmName("isNeedModerateStatus")
val ModerateReceiptStatus.isNeedModerate: Boolean
    get() = this == ModerateReceiptStatus.NeedModerate || this == ModerateReceiptStatus.NeedModerateSkipped

fun ModerateReceiptStatus.isNeedModerate(): Boolean = isNeedModerate
