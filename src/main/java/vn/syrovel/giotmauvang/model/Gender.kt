/*
 * Two-value enum pairing each gender with an Int code and an uppercase string label.
 */
package vn.syrovel.giotmauvang.model

enum class Gender(val status: Int, val statusString: String) {
    MALE(
        status = 1,
        statusString = "MALE"
    ),
    FEMALE(
        status = 0,
        statusString = "FEMALE"
    );

    companion object {
        /**
         * Matches on the Int code, so 0 gives FEMALE, while any unmatched code such as 5 falls
         * back to MALE rather than failing.
         */
        fun find(status: Int): Gender {
            return values().firstOrNull { it.status == status } ?: MALE
        }
    }
}
