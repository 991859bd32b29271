/*
 * Holds a city code and name as read-only values; both parameters have defaults, so CityDonation()
 * also works.
 */
package vn.syrovel.giotmauvang.model

class CityDonation(val city: String = "", val cityName: String = "")
