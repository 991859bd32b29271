/*
 * Immutable pair of non-null strings, personalId and phoneNumber, both required at construction.
 */
package vn.syrovel.giotmauvang.model

class ForgetPassword(
    val personalId: String,
    val phoneNumber: String
)
