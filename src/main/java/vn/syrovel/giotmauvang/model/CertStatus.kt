/*
 * Ties each status to an integer code, and find maps a code back.
 */
package vn.syrovel.giotmauvang.model

enum class CertStatus(val type: Int) {
    UNKNOWN(-1),
    WAITING(0),
    APPROVE(1),
    DECLINE(2),
    USED(3);

    companion object {
        /**
         * Scans every constant in order; an unmatched code, say 7, returns UNKNOWN (-1).
         */
        fun find(type: Int): CertStatus {
            for (value in CertStatus.values()) {
                if (value.type == type) {
                    return value
                }
            }
            return UNKNOWN
        }
    }
}
