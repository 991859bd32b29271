/*
 * Carries a filter and a search, each with its value; every argument defaults to an empty string.
 */
package vn.syrovel.giotmauvang.model

class SearchCondition {
    /**
     * Only the filter pair is var, so it can be changed after construction while the search pair
     * stays fixed.
     */
    var filter: String

    var filterValue: String

    val search: String

    val searchValue: String

    constructor(filter: String = "", filterValue: String = "", search: String = "", searchValue: String = "") {
        this.filter = filter
        this.filterValue = filterValue
        this.search = search
        this.searchValue = searchValue
    }
}
