/*
 * Pairs two states with an Int status of 1 or 0 and a readable label.
 */
package vn.syrovel.giotmauvang.model

enum class RequestBD(val status: Int,val statusString: String) {
    ENABLE(1, "enable"),
    NOT_ENABLE(0, "not enable")
}
