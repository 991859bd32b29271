/*
 * Carries a reference key and an Int exchange type, with value equality from the data class.
 */
package vn.syrovel.giotmauvang.model

data class PutExchangeGiftBody(val refKey:String, val giftExchangeType:Int)
