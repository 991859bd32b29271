/*
 * Plain holder of eight required read-only values; no defaults, so callers must supply every
 * field.
 */
package vn.syrovel.giotmauvang.model

class Calendar(
    val donateId: String,
    val donatePlace: String,
    val donateDate: Long,
    val donateTimeStart: String,
    val donateTimeEnd: String,
    val donateAcceptTime: String,
    val donateStopTime: String,
    val goalBloodBag: Int
)
