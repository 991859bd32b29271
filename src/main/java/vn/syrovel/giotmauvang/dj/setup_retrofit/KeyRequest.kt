/*
 * Lists each request the client makes as an enum constant that pairs a URL or path with the
 * response code string tied to it. Two constants hold full https URLs and the rest hold relative
 * paths. Many paths repeat, so a constant's identity, not its path, tells requests apart.
 * collationId hands out a random UUID that is made fresh on every call and kept nowhere.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

import java.util.UUID

/**
 * url is either an absolute address or a relative path; codeResponse is the code string tied to
 * that request and stays empty when a constant gives only a path.
 */
enum class KeyRequest(val url: String, val codeResponse: String = "") {
    GET_QUESTION("https://static.resources.example/publicresource/ihp_question.json"),
    GET_FAQ("https://static.bloodapp.example/ihpstatic/ihp_faq.json"),
    GET_HISTORY_BD_DETAIL("user/contract/history", "USER_HISTORY_2000"),
    GET_BLOOD_RESULT_DETAIL("user/contract/result", "USER_HISTORY_2001"),
    GET_EVENT_ALL("firebase/event"),
    CHECK_USER_NAME("user/check/", "CHECK_USERNAME_2002"),
    /**
     * REQUIRE_OTP, SUBMIT_OTP_USER and RESEND_OTP share the user/otp path and differ only in code.
     * REQUIRE_OTP also shares OTP_2000 with FORGOT_PASSWORD, so a code alone does not point back
     * to one constant.
     */
    REQUIRE_OTP("user/otp", "OTP_2000"),
    SUBMIT_OTP_USER("user/otp", "OTP_2001"),
    CREATE_PASSWORD("user/password", "CREATE_PASSWORD_2000"),
    LOGIN_USER("user/login", "LOGIN_2000"),
    LOGOUT_USER("user/logout", "LOGOUT_2000"),
    USER_REGISTER("user/register", "USER_REGISTER_2000"),
    GET_CITY("public/location/city", "CITY_2000"),
    GET_DISTRICT("public/location/district/", "CITY_2001"),
    GET_WARD("public/location/ward/", "CITY_2002"),
    CREATE_REQUEST_BD_PUBLIC("user/request/public","BDREQUEST_2000"),
    /**
     * Takes its code from ResponseFilter.DEFAULT_RESPONSE, currently 200, so it follows any change
     * made there; UP_IMAGE and UP_IMAGE_PASS_PORT do the same.
     */
    UPLOAD_IMAGE("public/upload", ResponseFilter.DEFAULT_RESPONSE.code),
    GET_CITY_DONATION("public/location/", "CALENDAR_2010"),
    GET_TOUR_DONATION("user/calendar/", "CALENDAR_2011"),
    GET_UNIT("public/unit", "UNIT_2000"),
    FORGOT_PASSWORD("user/forgot", "OTP_2000"),
    SUBMIT_NEW_PASSWORD("user/forgot", "FORGOT_PASSWORD_2000"),
    RESEND_OTP("user/otp", "OTP_2002"),
    GET_USER_CERTIFICATE("user/cert", "CERT_2001"),
    ADD_USER_CERTIFICATE("user/cert", "CERT_2000"),
    GET_USER_PROFILE("user/get/profile", "PROFILE_2000"),
    UPDATE_USER_PROFILE("user/profile", "UPDATE_PROFILE_2000"),
    GET_USER_HISTORY_BLOOD_DONATION("user/contract/history", "HISTORY_2000"),
    GET_CONTRACT_USER("user/contract/request", "BDCONTRACT_2009"),
    GET_NEAREST_CONTRACT_USER("user/contract/nearest", "BDCONTRACT_2007"),
    GET_NOTIFCATION_USER("user/get/notification", "NOTIFICATION_2000"),
    CANCEL_CONTRACT_PUBLIC("public/condition", "BDCONTRACT_2015"),
    GET_CONTRACT_PUBLIC("public/user/ref", "BDCONTRACT_2016"),

    GET_NOTIFICATION("user/notification", "USER_NOTIFICATION_2000"),
    GET_NOTIFICATION_DETAIL("user/notification", "USER_NOTIFICATION_2001"),
    NOTIFICATION_STATUS("user/notification/status","USER_NOTIFICATION_2002"),

    GET_TOUR_DETAIL("tour/detail","CALENDAR_2007"),

    UPDATE_PROFILE_BY_CONTRACT("user/profile/contract","UPDATE_PROFILE_2001"),

    /**
     * Constants in this group that give only a path, such as LOGIN_ADMIN, keep the default
     * codeResponse.
     */
    LOGIN_ADMIN("admin/login"),
    JOIN_TOUR_BLOOD_DONATION("admin/tour/join"),
    CREATE_REQUEST_BD("user/request","BDREQUEST_2000"),
    GET_REQUEST_BD("admin/request/"),
    GET_LIST_REQUEST_BD("admin/request"),
    /**
     * APPROVE_REQUEST_BD, DENY_REQUEST_BD_HEALTH and DENY_REQUEST_BD_INFOR hold the same path as
     * GET_LIST_REQUEST_BD and no code, so their values are identical and only the constant
     * differs.
     */
    APPROVE_REQUEST_BD("admin/request"),
    DENY_REQUEST_BD_HEALTH("admin/request"),
    DENY_REQUEST_BD_INFOR("admin/request"),
    CANCEL_REQUEST_BD("user/request","BDREQUEST_2007"),
    CANCEL_REQUEST_BD_PUBLIC("public/user/remove","BDREQUEST_2007"),
    GET_USER_CONTRACT_FROM_ADMIN("admin/user/contract/"),
    GET_USER_INFORMATION("admin/user/"),
    GET_NEAREST_CONTRACT_USER_ID("admin/contract/"),
    GET_ACCEPTED_CONTRACT_USER_ID("admin/accepted/"),
    UPDATE_CONTRACT("admin/contract/update"),
    GET_LIST_CONTRACT_BY_STATUS("admin/contract/getContract"),
    CREATE_DRAFT_CONTRACT("admin/contract/create"),
    CREATE_USER_INFORMATION_BY_ADMIN("admin/user/create"),
    GET_LIST_QUESTION("admin/question/"),
    CREATE_CALENDAR("admin/calendar"),
    UPDATE_CALENDAR("admin/calendar"),
    GET_CALENDAR_BY_USER("user/calendar/","CALENDAR_2001"),
    GET_CALENDAR_BY_ADMIN("admin/calendar/","CALENDAR_2000"),
    // Get tour for user(kind of public.)
    GET_TOUR__BY_RANGE_FOR_USER("public/calendar","CALENDAR_2012"),

    //Rating :
    USER_RATING("user/rating","RATING_2000"),
    GET_USER_RATING("user/rating","RATING_2002"),
    ADMIN_GET_USER_RATING("admin/rating"),

    // super admin:
    CREATE_SYS_ADMIN("sys/admin"),
    ADMIN_SYS_LOGIN("sys/admin/login"),

    // create doctor or nurse maker:
    CREATE_NURSE_MAKER_DOCTOR("sys/admin"),
    BAN_NURSE_MAKER_DOCTOR("sys/admin"),

    // upload image to server:
    UP_IMAGE("public/ocr",ResponseFilter.DEFAULT_RESPONSE.code),

    // upload image passport to server:
    UP_IMAGE_PASS_PORT("public/ocr/passport",ResponseFilter.DEFAULT_RESPONSE.code),

    // hien máu :
    GIVE_BLOOD("user/contract/gift"),

    // đổi máu:
    CHANGE_BLOOD("user/contract/exchange"),

    //request Post Event:
    CREATE_NEW_EVENT("admin/event"),
    GET_EVENTS("admin/event"),

    // GET_EVENTS of public user
    GET_ACTIVE_EVENTS("public/event","EVENT_2003"),
    UPDATE_EVENTS("admin/event"),

    // user config

    UPDATE_CONFIG("user/config","USER_CONFIG_2000"),

    // gift requests

    REQUEST_GIFT_EXCHANGE("user/gift/request","USER_GIFT_2000"),
    CEDE_GIFT("user/gift/request","USER_GIFT_2001"),
    /**
     * GET_BD_HISTORY_DETAIL carries the same path and code as GET_HISTORY_BD_DETAIL. The semicolon
     * after it ends the constant list, which Kotlin requires before the enum body declares
     * collationId.
     */
    GET_BD_HISTORY_DETAIL("user/contract/history", "USER_HISTORY_2000")
    ;

    /**
     * Returns UUID.randomUUID as text, so two calls on the same constant give different strings;
     * the constant's url and code play no part.
     */
    fun collationId(): String {
        return UUID.randomUUID().toString()
    }
}
