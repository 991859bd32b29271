/*
 * Pairs an optional list of notification ids with an optional status value.
 */
package vn.syrovel.giotmauvang.model

data class UpdateNotificationObject(
    val notificationIds: List<String>? = null,
    val status: Int? = null
)
