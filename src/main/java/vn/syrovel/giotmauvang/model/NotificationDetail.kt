/*
 * Holds one notification's fields, each nullable and defaulting to null, so any field left out
 * when building it stays null; subject, shortContent and fullContent each have an _EN counterpart.
 */
package vn.syrovel.giotmauvang.model

data class NotificationDetail(
    val status:Long? = null,
    val createdAt:Long? = null,
    val notificationId:String? = null,
    val target: Long? = null,
    val type:Int? = null,
    val subject:String? = null,
    val subject_EN:String?=null,
    val shortContent: String? = null,
    val shortContent_EN: String? = null,
    val fullContent: String? = null,
    val fullContent_EN: String? = null,
    val itemType:Int? = null,
    val itemId:String? = null,
    val sendTo:String? = null,
    val images:String? = null,
)
