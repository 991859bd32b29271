/*
 * Holds DonationHistoryBlood items plus a total stored separately from the list's size.
 */
package vn.syrovel.giotmauvang.model

class ListDonationHistoryBlood (
    var list: List<DonationHistoryBlood>,
    var total: Int
)
