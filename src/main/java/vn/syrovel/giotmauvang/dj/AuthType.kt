/*
 * Two-value enum that tells a signed-in state from a signed-out one.
 */
package vn.syrovel.giotmauvang.dj

enum class AuthType {
    ISLOGIN,
    UNLOGIN
}
