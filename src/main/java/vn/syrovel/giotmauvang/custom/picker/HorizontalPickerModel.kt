/*
 * An immutable pair of nullable label and data for one picker row.
 */
package vn.syrovel.giotmauvang.custom.picker

data class HorizontalPickerModel(
    val label: String?,
    val data: String?
    )
