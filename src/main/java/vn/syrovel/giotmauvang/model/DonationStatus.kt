/*
 * Maps integer donation-status codes to entries that carry an English code string and a Vietnamese
 * label, and looks up an entry from a raw code.
 */
package vn.syrovel.giotmauvang.model

/**
 * Status codes are distinct and run from -1 to 12. No entry passes localize, so every entry keeps
 * 0, and several entries share one Vietnamese label.
 */
enum class DonationStatus(val status: Int, val statusString: String, val statusVNString: String, val localize: Int = 0) {
    ALL(-1, "all", "Tất cả"),
    UNKNOWN(0, "unknown", "Không xác định"),
    DRAFT(1, "DRAFT", "Đã lấy STT"),
    WAITING_DOCTOR(2, "WAITING_DOCTOR", "Đã được nhận"),
    QUICK_TEST(3, "QUICK_TEST", "Đã được nhận"),
    DELAY(4, "DELAY", "Tạm hoãn"),
    REFUSED(5, "REFUSED", "Hoãn vĩnh viễn"),
    ACCEPTED(6, "ACCEPTED", "Đã được nhận"),
    DONE(7, "DONE", "Đã hiến máu"),
    PREPARED(8, "PREPARED", "Đã hẹn lịch"),
    TRASH(9, "TRASH", ""),
    CANCEL(10, "USER_CANCEL", "Đã xoá"),
    SKIP_BY_MAKER(11, "USER_NUMBER_SKIPPED_BY_MAKER", "Bị bỏ qua"),
    DONE_BY_SYSTEM(12, "DONE_BY_SYSTEM", "Đã hiến máu");

    companion object {
        /**
         * Scans entries in declaration order, so an unmatched code such as 99 yields UNKNOWN
         * rather than null, while -1 yields ALL.
         */
        fun find(status: Int): DonationStatus = values().find { it.status == status } ?: UNKNOWN
    }
}
