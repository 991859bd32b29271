/*
 * Holds Events items plus a total stored separately from the list's size.
 */
package vn.syrovel.giotmauvang.model

class ListEvents (
    var list: List<Events>,
    var total: Int
)
