/*
 * Maps each notification filter to a fixed integer type, from zero through four.
 */
package vn.syrovel.giotmauvang.view.notification

enum class FilterNotification(val type: Int) {
    ALL(0), UNREAD(1), REMINDER(2), EVENT(3), NEWS(4)
}
