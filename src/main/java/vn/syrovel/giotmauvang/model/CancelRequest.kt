/*
 * Empty-string defaults let this two-field holder be built without arguments.
 */
package vn.syrovel.giotmauvang.model

class CancelRequest(
    val bloodContractId: String = "",
    val ref: String = ""
)
