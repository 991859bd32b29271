/*
 * Mutable holder of seven required fields with no defaults, so every caller must supply all of
 * them.
 */
package vn.syrovel.giotmauvang.model

class Filter(
    var what: String,
    var from: Int,
    var limit: Int,
    var order: String,
    var by: String,
    var fromDate: Long,
    var toDate: Long
)
