/*
 * Holds personal id, name, phone and password as non-null strings, and licenseType defaults to 1,
 * unlike User's 0.
 */
package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

@Keep
class UserRegister(
    val personalId: String = "",
    val licenseType: Int = 1,
    val name: String = "",
    val phone: String = "",
    val password: String = "",
)
