/*
 * Holds one user's account and profile record: identity, contact details, current and permanent
 * address names, blood data, donation count, and notification settings in a nested UserConfig.
 * Every field except personalIdFront and personalIdBack has a default, mostly empty, zero or null,
 * so callers only have to pass those two.
 */
package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

@Keep
class User(
    val userId: String? = "",
    val username: String? = "",
    var name: String? = "",
    var job: String? = "",
    var gender: Int? = 0,
    var dob: Long? = 0,
    var personalId: String? = "",
    val licenseType: Int = 0,
    var phone: String? = "",
    var email: String? = "",
    var address: String? = "",
    var permanentAddress: String? = "",
    var bloodType: Int = 0,
    var rhType: Int = 0,
    var donateTimes: Long = 0L,
    var userConfigInfo: UserConfig? = null,
    var requestBD: Int = RequestBD.ENABLE.status,
    var delayBD: Long = 0,
    var cityName: String = "",
    var districtName: String = "",
    var wardName: String = "",
    var perCityName: String = "",
    var perDistrictName: String = "",
    var perWardName: String = "",
    var covidVaccine: Int = 0,
    var fullInfo: Int = 0,
    var verifyInfo: Int = 0,
    var status: Int? = null,
    val isInfoDiff: Int? = null,
    val changedInfoList: List<String>? = null,
    var role: Int = 0,
    var landline: String? = "",
    var userAnswer: String? = "",
    var dateDonation: String? = "",
    var donatePlace: String? = "",
    val personalIdFront: String,
    val personalIdBack: String
)
