/*
 * Has the same seven fields as Filter plus the filter and filterValue strings, all nine mutable
 * and required.
 */
package vn.syrovel.giotmauvang.model

class FilterByUnit(
    var what: String,
    var from: Int,
    var limit: Int,
    var order: String,
    var by: String,
    var fromDate: Long,
    var toDate: Long,
    var filter: String,
    var filterValue: String
)
