/*
 * Carries one appointment record as plain properties, with no behaviour of its own. Every
 * constructor parameter has a default, so callers can pass any subset by name, and Kotlin also
 * generates a no-argument constructor on the JVM.
 */
package vn.syrovel.giotmauvang.model

class Appointment(val bloodContractId: String = "",
                  val userId: String = "",
                  val name: String = "",
                  val job: String = "",
                  val gender: Int = 0,
                  val dob: Long = 0,
                  val licenseType: Int = 0,
                  val personalId: String = "",
                  val phone: String = "",
                  val landline: String = "",
                  val email: String = "",
                  val address: String = "",
                  val permanentAddress: String = "",
                  val bloodType: Int = 0,
                  val rhType: Int = 0,
                  val donateTimes: Long = 0,
                  val userAnswer: String? = "",
                  val tour: String = "",
                  val donatePlace: String = "",
                  val status: Int = 0,
                  val createAt: Long = 0,
                  var modifiedAt: Long = 0,
                  var donateAddress: String = "",
                  val donateDate: Long = 0,
                  var personalIdFront: String = "",
                  var personalIdBack: String = "",
                  var cityName: String = "",
                  var districtName: String = "",
                  var wardName: String = "",
                  var perDistrictName: String = "",
                  var perWardName: String = "",
                  var donateTime: String = "",
                  var donatePlace_EN: String = ""
)
