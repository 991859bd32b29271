/*
 * Pairs a username with a password, each defaulting to an empty string.
 */
package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

@Keep
class UserLogin(
    val username: String? = "",
    val password: String? = ""
)
