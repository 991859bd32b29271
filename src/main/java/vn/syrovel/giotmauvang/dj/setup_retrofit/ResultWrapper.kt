/*
 * Sealed call outcome: Success holds a value, while ErrorBE, Error and NetworkError are
 * ResultWrapper<Nothing>, so out T lets them stand for any ResultWrapper<T>.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

sealed class ResultWrapper<out T> {
    data class Success<out T>(val value: T): ResultWrapper<T>()
    data class ErrorBE(val message: String): ResultWrapper<Nothing>()
    data class Error(val code: Int? = null, val message: String? = null): ResultWrapper<Nothing>()
    object NetworkError: ResultWrapper<Nothing>()
}
