/*
 * Carries the paging, ordering and filter settings of a history query, plus an array of status
 * codes. An array field would make data-class equality compare references, so equals and hashCode
 * are written by hand.
 */
package vn.syrovel.giotmauvang.model

data class HistoryFilter(
    val what: String,
    val from: Int,
    val limit: Int,
    val order: String,
    val by: String,
    val filter: String,
    val filterStatus: Array<Int>
) {

    // Compares the status array by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so null or any other type is unequal.
        if (javaClass != other?.javaClass) return false

        other as HistoryFilter

        if (what != other.what) return false
        if (from != other.from) return false
        if (limit != other.limit) return false
        if (order != other.order) return false
        if (by != other.by) return false
        if (filter != other.filter) return false
        if (!filterStatus.contentEquals(other.filterStatus)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = what.hashCode()
        result = 31 * result + from
        result = 31 * result + limit
        result = 31 * result + order.hashCode()
        result = 31 * result + by.hashCode()
        result = 31 * result + filter.hashCode()
        // contentHashCode matches the contentEquals check, so equal filters hash alike in sets and
        // maps.
        result = 31 * result + filterStatus.contentHashCode()
        return result
    }
}
