/*
 * Describes a donation unit by name, place and address, each empty by default.
 */
package vn.syrovel.giotmauvang.model

class HospitalUnit(
    val unit: String = "",
    val donatePlace: String = "",
    val donateAddress: String = "",
    val donatePlace_EN:String=""
)
