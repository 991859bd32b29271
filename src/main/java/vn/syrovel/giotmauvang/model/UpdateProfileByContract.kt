/*
 * Wraps a single required integer, isInfoDiff, which has no default value.
 */
package vn.syrovel.giotmauvang.model

data class UpdateProfileByContract(
    val isInfoDiff: Int
)
