/*
 * Names backend response codes with a short description and turns a received code back into its
 * constant through getResponse, which scans in declaration order and falls back to UNKNOWN.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

enum class ResponseFilter(val code: String, val description: String) {
    CHECK_USERNAME_SUCCESS("USERNAME_2000","get username success"),
    CHECK_USERNAME_FAILED("USERNAME_4000","get username failed"),
    LOGIN_PASSWORD_SUCCESS("2000","login success"),
    FORGOT_PASSWORD_SUCCESS("FORGOT_PWD_2000","forgot password"),
    /**
     * Shares FORGOT_PWD_2000 with FORGOT_PASSWORD_SUCCESS, so getResponse("FORGOT_PWD_2000") stops
     * at the earlier FORGOT_PASSWORD_SUCCESS and never returns this constant.
     */
    FORGOT_PASSWORD_REQUEST_SUCCESS("FORGOT_PWD_2000","user request forgot password success"),
    FORGOT_PWD_NOT_FOUND_USERNAME("FORGOT_PWD_4001","username not exist"),
    FORGOT_PWD_TOKEN_EXPIRE("FORGOT_PWD_4003","token expire"),
    FORGOT_PWD_WRONG_OTP("FORGOT_PWD_4002","wrong otp"),
    UPDATE_USER_PROFILE_FAILED("PROFILE_4000","update user profile failed"),
    UPDATE_USER_PWD_FAILED("PROFILE_4001","update user pwd failed"),
    GET_USER_PROFILE_FAILED("PROFILE_4002","get user profile failed"),
    REGISTER_2000("REGISTER_2000", "register success"),
    REGISTER_2001("REGISTER_2001", "update register profile success"),
    GET_USER_POINT_SUCCESS("USER_POINT_2000", "get user point success"),
    GET_USER_RANK_SUCCESS("RANK_POINT_2000", "get rank point success"),
    AUTH_4002("AUT_4002","Token expire by timeout when authenticate"),
    USER_INFO_GET_2000("USER_INFO_GET_2000","Get user information success"),
    PROFILE_2002("PROFILE_2002", "get user profile success"),
    CARD_2001("CARD_2001","get all card success"),

    USER_2003("USER_2003","get user card details success"),

    /**
     * KeyRequest reads this code for its upload constants, so changing it changes the code tied to
     * those requests.
     */
    DEFAULT_RESPONSE("200", "response"),

    UNKNOWN("UNKNOWN", "");

    companion object {

        /**
         * Linear search over values where the first match wins; a code with no match, for example
         * AUT_4003, returns UNKNOWN.
         */
        fun getResponse(code: String): ResponseFilter {
            values().forEach {
                if (it.code == code) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
