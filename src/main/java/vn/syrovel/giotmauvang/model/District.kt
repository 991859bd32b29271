/*
 * Holds a district's name, code and type; every parameter has a default, so District() needs no
 * arguments.
 */
package vn.syrovel.giotmauvang.model

class District (val districtName: String = "", val districtCode: String = "", val type : String = "")
