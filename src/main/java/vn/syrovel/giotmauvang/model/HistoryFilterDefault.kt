/*
 * Has HistoryFilter's paging and ordering fields, with no filter text or status codes.
 */
package vn.syrovel.giotmauvang.model

data class HistoryFilterDefault(
    val what: String,
    val from: Int,
    val limit: Int,
    val order: String,
    val by: String
) {
}
