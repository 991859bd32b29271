/*
 * Defines three delay units, each with an Int status, a label string and a string resource id;
 * find resolves a stored status back to a unit.
 */
package vn.syrovel.giotmauvang.model

import vn.syrovel.giotmauvang.R

enum class DelayType constructor(val status: Int, val statusType: String, val localize: Int) {
    DAY(1, "nga\u0300y", R.string.IHP_DAY),
    WEEK(2, "tu\u00e2\u0300n", R.string.IHP_WEEK),
    MONTH(3, "tha\u0301ng", R.string.IHP_MONTH);

    companion object {
        fun find(status: Int): DelayType {
            for (type in values()) {
                if (type.status == status) return type
            }
            // Any unmatched status, such as 0 or 4, yields DAY, so callers always get a unit.
            return DAY
        }
    }
}
