/*
 * Immutable data class holding a loading flag, an optional error message and two boolean flags,
 * all defaulting to false or null.
 */
package vn.syrovel.giotmauvang.model

data class ExchangeGiftState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val toQRCode: Boolean = false,
    val toQRCodeExpired: Boolean = false
)
