/*
 * Holds one blood-donation record together with an optional gift box. Every field is nullable and
 * defaults to null, so an instance can be built with no arguments or with only some fields.
 */
package vn.syrovel.giotmauvang.model

/**
 * As a data class, equals, hashCode and copy work over all twenty fields by value.
 */
data class GiftExchange (
    val bloodContractId: String?= null,
    val userId: String?= null,
    val name: String?= null,
    val tour: String? = null,
    val donatePlace: String? = null,
    val status: Long? = null,
    val bloodBagId: String? = null,
    val bloodVol: String?= null,
    val donateAddress: String?= null,
    val donateDate: Long? = null,
    val formatNumber: String? = null,
    val donateTime: String? = null,
    val donatePlace_EN: String? = null,
    val tourType: Long? = null,
    val isGiftExchange: Long? = null,
    val vendorId: String ?= null,
    val giftBoxId: String ?= null,
    val giftBoxName: String ?= null,
    val giftBoxContent: String ?= null,
    val refKey : String? = null
    )
