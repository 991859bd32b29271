package vn.syrovel.giotmauvang.model

/**
 * The type code of a notification as the backend sends it.
 */
enum class NotificationType(val type: Int) {
    NEWS(type = 2),
    EVENT(type = 1),
    REMINDER(type = 0)
}
