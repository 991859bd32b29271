/*
 * Holds a city's code, name and type; every parameter has a default, so City() needs no arguments.
 */
package vn.syrovel.giotmauvang.model

class City(val cityCode: String = "", val cityName: String = "", val type : String = "")
