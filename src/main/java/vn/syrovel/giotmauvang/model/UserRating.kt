/*
 * Holds a rating with its donation and contract ids, name, score and text, all nullable.
 */
package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

@Keep
class UserRating(
    val donateId: String? = "",
    val contractId: String? = "",
    val name: String? = "",
    val rating: Int? = 0,
    val description: String? = ""
)
