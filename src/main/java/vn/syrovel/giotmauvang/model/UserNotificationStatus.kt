/*
 * Maps notification states to fixed integer ids: unread 0, read 1, deleted 2.
 */
package vn.syrovel.giotmauvang.model

enum class UserNotificationStatus(val id: Int) {
    UNREAD(0),
    READ(1),
    DELETED(2)
}
