/*
 * Maps three notification item kinds to the Int codes 0, 1 and 2, stored in type.
 */
package vn.syrovel.giotmauvang.model

enum class NotificationItemType (val type: Int) {
    NEWS(type = 0),
    EVENT(type = 1),
    GIFT(type = 2)
}
