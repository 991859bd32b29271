/*
 * Carries one notification's fields, all nullable and defaulting to null; only status is var, so
 * it can change after construction.
 */
package vn.syrovel.giotmauvang.model

data class Notification(
    var status: Int? = null,
    val createdAt: Long? = null,
    val notificationId: String? = null,
    val target: Long? = null,
    val type: Int? = null,
    val subject: String? = null,
    val subject_EN: String? = null,
    val shortContent: String? = null,
    val shortContent_EN: String? = null,
    val itemType: Int? = null,
    val itemId: String? = null,
    val sendTo: String? = null
)
