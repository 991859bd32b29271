/*
 * Immutable data class holding a flat record of string identifiers, Long timestamps, Int codes,
 * Double measurements and text fields, all nullable.
 */
package vn.syrovel.giotmauvang.model

/**
 * Because every parameter defaults to null, an instance can be built from any subset of values,
 * including none; data class also supplies equals, copy and toString.
 */
data class BloodDonationResult(
    val bloodContractId: String? = null,
    val userId: String? = null,
    val testedAt: Long? = null,
    val abo: String? = null,
    val screeningTestResult: Int? = null,
    val resultName: String? = null,
    val resultPersonalId: String? = null,
    val resultBloodType: Long? = null,
    val resultDob: Long? = null,
    val rh: String? = null,
    val abnormalAntibodies: Int? = null,
    val hbsAg: Int? = null,
    val antiHcv: Int? = null,
    val hivAgAb: Int? = null,
    val syphilis: Int? = null,
    val hbsAgNat: Int? = null,
    val antiHcvNat: Int? = null,
    val hivAgAbNat: Int? = null,
    val protein: Double? = null,
    val cea: Double? = null,
    val cyfra: Double? = null,
    val unit: String? = null,
    val unitDonatePlace: String? = null,
    val unitDonatePlaceEN: String? = null
)
