/*
 * Holds a read-only user profile in which every field must be supplied.
 */
package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

/**
 * Unlike User, dob and donateTimes are Int and bloodType is a String here, so moving values
 * between the two types needs conversion.
 */
@Keep
class UserProfile(
    val userId: String,
    val username: String,
    val name: String,
    val gender: Int,
    val dob: Int,
    val personalId: String,
    val phone: String,
    val landline: String,
    val email: String,
    val address: String,
    val permanentAddress: String,
    val bloodType: String,
    val donateTimes: Int,
    val personalIdFront: String,
    val personalIdBack: String
)
