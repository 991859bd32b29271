/*
 * Holds two read-only long values for donation accept and stop times, both defaulting to zero.
 */
package vn.syrovel.giotmauvang.model

class Time {
    val donateAcceptTime: Long

    val donateStopTime: Long

    constructor(donateAcceptTime: Long = 0, donateStopTime: Long = 0) {
        this.donateAcceptTime = donateAcceptTime
        this.donateStopTime = donateStopTime
    }
}
