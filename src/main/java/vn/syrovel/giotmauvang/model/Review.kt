/*
 * Data class of nine nullable review fields, so equality, hashing and copy cover all nine
 * properties.
 */
package vn.syrovel.giotmauvang.model

data class Review(
    val id: Long?,
    val donateID: String?,
    val donatePlace: String?,
    val donateDate: Long?,
    val userID: String?,
    val contractID: String?,
    val name: String?,
    val rating: Int?,
    val description: String?
)
