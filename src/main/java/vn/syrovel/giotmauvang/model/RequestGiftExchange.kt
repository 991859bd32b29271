/*
 * Holds one optional blood bag id, which stays null when the constructor gets no argument.
 */
package vn.syrovel.giotmauvang.model

class RequestGiftExchange {
    val bloodBagId: String?

    constructor(bloodBagId: String? = null) {
        this.bloodBagId = bloodBagId
    }
}
