package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

/**
 * A registration to donate blood, sent by guests and echoed back with its requestId. The first
 * 21 parameters are passed positionally (RegisterStep3Fragment), so their order is fixed; every
 * one has a default, so UserSubmitPublic() builds without arguments. The *Name address fields hold
 * codes.
 */
@Keep
class UserSubmitPublic(
    var name: String = "",
    var personalId: String = "",
    var gender: Int = 0,
    var dob: Long = 0L,
    var job: String = "",
    var bloodType: Int = 0,
    var rhType: Int = 0,
    var phone: String = "",
    var landline: String = "",
    var email: String = "",
    var address: String = "",
    var permanentAddress: String = "",
    var licenseType: Int? = 0,
    var cityName: String? = "",
    var districtName: String? = "",
    var wardName: String? = "",
    var perCityName: String? = "",
    var perDistrictName: String? = "",
    var perWardName: String? = "",
    var personalIdFront: String? = "",
    var personalIdBack: String? = "",
    var tour: String = "",
    var userAnswer: String? = "",
    var donateTime: String = "",
    var donateDate: Long = 0L,
    var donatePlace: String = "",
    var donateAddress: String = "",
    var requestId: String = ""
)
