/*
 * Pairs each OTP outcome with a string code and a message, and resolves a code string back to its
 * constant.
 */
package vn.syrovel.giotmauvang.model

enum class OtpError(val errorCode:String,val message:String) {
    MIT_OTP_SUCCESS("OTP_2001","submit otp success"),
    OTP_NOT_MATCH("OTP_4000","Otp not match"),
    OTP_CODE_EXPIRED("OTP_4001","Otp was expired"),
    OTP_TRANSACTION_FAILED("OTP_4002","Otp transaction was failed"),
    OTP_WRONG_MANY_TIME("OTP_4003","Otp wrong many time"),
    UNKNOW("UNKNOW","unknown");

    companion object{
        /**
         * Scans values() in declaration order and returns the first constant whose errorCode
         * equals code exactly; an unmatched code such as "OTP_5000" falls through to UNKNOW.
         */
        fun find(code:String): OtpError{
            OtpError.values().forEach {
                if(it.errorCode == code) return it
            }
            return UNKNOW
        }
    }
}
