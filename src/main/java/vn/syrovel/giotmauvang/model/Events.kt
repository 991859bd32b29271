/*
 * Holds one event record as an immutable value with a default for every property, so it can be
 * built with no arguments.
 */
package vn.syrovel.giotmauvang.model

/**
 * eventType is the only nullable property. donateDate, createdAt and modifiedAt are Long, the
 * donateTime fields are strings, and bloodA through bloodO are separate Int counts.
 */
class Events(
    val eventId: String = "",
    val eventType: Int? = null,
    val title: String = "",
    val donateId: String = "",
    val donatePlace: String = "",
    val donateDate: Long = 0,
    val description: String = "",
    val position: Int = 0,
    val status: Int = 0,
    val createdAt: Long = 0,
    val modifiedAt: Long = 0,
    val donateTimeStart: String = "",
    val donateTimeEnd: String = "",
    val donateAcceptTime: String = "",
    val donateStopTime: String = "",
    val donateAddress: String = "",
    val documentary: String = "",
    val goalBloodBag: Int = 0,
    val minBloodBag: Int = 0,
    val maxBloodBag: Int = 0,
    val currentReg: Int = 0,
    val unit: String = "",
    val isBloodNeed: Int = 0,
    val bloodA: Int = 0,
    val bloodB: Int = 0,
    val bloodAB: Int = 0,
    val bloodO: Int = 0,
    val city: String = "",
    val tourType: Int = 0,
    val donatePlace_EN: String = ""
)
