package vn.syrovel.giotmauvang.model

/**
 * Thông tin lịch hiến.
 */
class Donate (val donateId: String)
