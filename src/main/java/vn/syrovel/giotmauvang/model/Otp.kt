/*
 * Carries OTP data, with every field defaulting to an empty string or zero when it is left out.
 */
package vn.syrovel.giotmauvang.model

class Otp(
    val otpKey:String="",
    val length:Int=0,
    val timeCodeExpire:Int=0,
    val contact:String="",
    val code:String=""
)
