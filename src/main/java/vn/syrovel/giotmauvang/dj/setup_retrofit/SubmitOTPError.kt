/*
 * Maps backend OTP result codes to entries, each holding its code and a message. find scans
 * values() in declaration order and returns the first entry whose errorCode equals the given code.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

enum class SubmitOTPError(val errorCode: String, val message: String) {
    SUBMIT_OTP_OTP_SUCCESS("OTP_2001","submit otp success"),
    OTP_NOT_MATCH("OTP_4000","Otp not match"),
    OTP_CODE_EXPIRED("OTP_4001","Otp was expired"),
    OTP_TRANSACTION_FAILED("OTP_4002","Otp transaction was failed"),
    OTP_WRONG_MANY_TIME("OTP_4003","Otp wrong many time");

    companion object {
        fun find(code: String): SubmitOTPError {
            for (error in values()) {
                if (error.errorCode == code) return error
            }
            // Any code not listed returns OTP_TRANSACTION_FAILED, never null.
            return OTP_TRANSACTION_FAILED
        }
    }
}
