package vn.syrovel.giotmauvang.dj.mvi

/**
 * Sealed loading/success/error wrapper: Loading holds a flag, while Success and Error hold a
 * packet.
 */
sealed class Lce<out T : Any?> {
  class Loading<out T : Any?>(val boolean: Boolean): Lce<T>()
  data class Success<out T: Any?>(val packet: T): Lce<T>()
  data class Error<out T: Any?>(val packet: T): Lce<T>()
}
