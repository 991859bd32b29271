/*
 * Holds one tour record as a data class whose fields are all nullable and default to null. It can
 * be built with no arguments, and any value not supplied stays null.
 */
package vn.syrovel.giotmauvang.model

/**
 * Equality, hashCode and copy use all twenty-five properties, so two tours with the same donateId
 * but different counts are unequal.
 */
data class TourDetail(
    val donateId: String? = null,
    val donatePlace: String? = null,
    val donatePlace_EN: String? = null,
    val donateDate: Long? = null,
    val donateTimeStart: String? = null,
    val donateTimeEnd: String? = null,
    val donateAcceptTime: String? = null,
    val goalBloodBag: Long? = null,
    val minBloodBag: Long? = null,
    val maxBloodBag: Long? = null,
    val currentReg: Long? = null,
    val donateAddress: String? = null,
    val status: Int? = null,
    val eventId: String? = null,
    val unit: String? = null,
    val isBloodNeed: Long? = null,
    val bloodA: Long? = null,
    val bloodB: Long? = null,
    val bloodAB: Long? = null,
    val bloodO: Long? = null,
    val title: String? = null,
    val description: String? = null,
    val position: Long? = null,
    val tourType: Int? = null,
    val isUrgent: Long? = null
)
