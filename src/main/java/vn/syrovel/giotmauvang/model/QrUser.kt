/*
 * Holds a single bloodContractId string.
 */
package vn.syrovel.giotmauvang.model

class QrUser(
    val bloodContractId:String
)
