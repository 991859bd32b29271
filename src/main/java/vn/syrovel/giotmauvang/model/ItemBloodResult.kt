/*
 * Holds one blood result entry; every field has a default, so callers can pass any subset.
 */
package vn.syrovel.giotmauvang.model

data class ItemBloodResult(
    val mainTitle: String? = null,
    val mainContent: String? = null,
    val subTitle: String? = null,
    val subContent: String? = null,
    val evaluate: String? = null,
    val isHarm: Boolean = false,
    val mainContentColor: Int? = null
)
