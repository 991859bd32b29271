/*
 * Immutable pair of a request id and a deny reason, both required and non-null.
 */
package vn.syrovel.giotmauvang.model

class RequestDeny {
    val requestId: String
    val reason: String

    constructor(requestId: String, reason: String) {
        this.requestId = requestId
        this.reason = reason
    }
}
