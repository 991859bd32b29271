package vn.syrovel.giotmauvang.dj.mvi

/**
 * Interface whose Loading and Error methods each return a caller-chosen type T.
 */
interface BaseState<T> {
  fun <T : Any?> Loading(): T
  fun <T : Any?> Error(): T
}
