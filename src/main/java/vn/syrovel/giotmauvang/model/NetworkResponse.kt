/*
 * Maps error id strings to paired English and Vietnamese messages; each constant's id equals its
 * own name. The lookup in find checks the constants in declaration order and returns the first
 * exact match, falling back to COMMON for any unknown id, so callers always receive a message
 * pair.
 */
package vn.syrovel.giotmauvang.model

enum class NetworkResponse(
    val id: String,
    val engMessage: String,
    val vnMessage: String
) {
    USER_GIFT_4000(
        id = "USER_GIFT_4000",
        engMessage = "The event hasn't concluded yet",
        vnMessage = "Sự kiện chưa kết thúc"
    ),
    USER_GIFT_4001(
        id = "USER_GIFT_4001",
        engMessage = "Invalid blood id number",
        vnMessage = "Mã túi máu không hợp lệ"
    ),
    USER_GIFT_4002(
        id = "USER_GIFT_4002",
        engMessage = "The event is expired",
        vnMessage = "Sự kiện đã quá hạn"
    ),
    USER_GIFT_4003(
        id = "USER_GIFT_4003",
        engMessage = "Invalid blood id number",
        vnMessage = "Mã túi máu không hợp lệ"
    ),
    USER_GIFT_4004(
        id = "USER_GIFT_4004",
        engMessage = "An error occurred",
        vnMessage = "Đã xảy ra lỗi"
    ),
    NETWORK_ERROR(
        id = "NETWORK_ERROR",
        engMessage = "Network error. Please try again.",
        vnMessage = "Lỗi mạng. Vui lòng thử lại"
    ),

    COMMON(
        id = "COMMON",
        engMessage = "An error occurred",
        vnMessage = "Đã xảy ra lỗi"
    );

    companion object {
        /**
         * The comparison is case-sensitive: find("USER_GIFT_4002") gives the expired-event entry,
         * but find("user_gift_4002") gives COMMON.
         */
        fun find(id: String): NetworkResponse {
            for (response in values()) {
                if (response.id == id) return response
            }
            return COMMON
        }
    }
}
