package vn.syrovel.giotmauvang.custom.progress

/**
 * What attachBaseView saved of a button, so hideProgress can put it back.
 */
class AttachParams {
    var buttonText: String? = null
    var buttonTextColor: Int? = null
    var gravity: Int = 0
}
