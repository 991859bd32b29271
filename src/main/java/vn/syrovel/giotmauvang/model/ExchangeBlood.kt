/*
 * Pairs a contract id with a flag telling whether it is accepted.
 */
package vn.syrovel.giotmauvang.model

class ExchangeBlood(val contractId: String, val isAccept: Boolean)
