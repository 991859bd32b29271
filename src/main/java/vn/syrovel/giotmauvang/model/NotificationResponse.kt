/*
 * Wraps a list of notifications together with total and unread counts, all nullable.
 */
package vn.syrovel.giotmauvang.model

data class NotificationResponse(
    val list: List<Notification>? = null,
    val total: Long? = null,
    val totalUnread: Long? = null
)
