/*
 * Stores a user's SMS, email and in-app notification settings as integers.
 */
package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

@Keep
class UserConfig(
    val userId: String? = null,
    var notiSMS: Int,
    var notiEmail: Int,
    var notiApp: Int
)
