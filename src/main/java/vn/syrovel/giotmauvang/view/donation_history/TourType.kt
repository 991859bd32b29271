/*
 * Maps integer codes to donation types; find returns BLOOD for any unmatched code, such as 5.
 */
package vn.syrovel.giotmauvang.view.donation_history

enum class TourType(val type: Int) {
    BLOOD(0),
    PLATELETS(1),
    PLASMA(2);

    companion object {
        fun find(type: Int): TourType =
                values().find { it.type == type } ?: BLOOD

    }
}
