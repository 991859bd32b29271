/*
 * Data class of six nullable fields that all default to null, where only from and limit can be
 * reassigned.
 */
package vn.syrovel.giotmauvang.model

data class GetNotification(
    var from: Int? = null,
    var limit: Int? = null,
    val order: String? = null,
    val by: String? = null,
    val status: Int? = null,
    val type: Int? = null
)
