package vn.syrovel.giotmauvang.base

/**
 * The app's own failures.
 */
open class BaseException(message: String) : Exception(message) {
    /**
     * Thrown by DataAccess.get for a key that holds nothing.
     */
    class CacheException(message: String) : BaseException(message)
}
