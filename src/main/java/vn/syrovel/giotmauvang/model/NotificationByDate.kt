/*
 * Groups a list of Notification objects under one date, with the date kept as plain text.
 */
package vn.syrovel.giotmauvang.model

data class NotificationByDate (
    val date:String,
    val listNotification:List<Notification>
)
