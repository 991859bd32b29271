/*
 * Maps error code strings from login and username checks to a constant with a readable message,
 * with UNKNOW as the fallback.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

enum class LoginError(
    val errorCode: String,
    val message: String
) {
    EXISTED("CHECK_USERNAME_2001", "existed "),
    WRONG_USERNAME("LOGIN_4002","Wrong username"),
    NOT_EXISTED("CHECK_USERNAME_2002","not existed"),
    ACCOUNT_NOT_ACTIVATED("LOGIN_4003","Account not activated"),
    PASSWORD_NOT_EXISTED("CHECK_USERNAME_2003","password not existed "),
    USER_NOT_PHONE("CHECK_USERNAME_2004","User not number phone to require otp"),
    LOGIN_ERROR("LOGIN_4004",""),
    PASSWORD_NOT_MATCH("LOGIN_4001","Password not match"),
    UNKNOW("","");

    companion object {

        /**
         * Scans values in declaration order and returns the first whose errorCode equals code; a
         * null or unmatched code falls through to UNKNOW.
         */
        fun find(code: String?) : LoginError {
            values().forEach {
                if(it.errorCode == code) {
                    return it
                }
            }

            return UNKNOW
        }

    }

}
