/*
 * Holds tour, answer and donation time strings, and only userAnswer may be null.
 */
package vn.syrovel.giotmauvang.model

import androidx.annotation.Keep

@Keep
class UserSubmit(
    var tour: String = "",
    var userAnswer: String? = "",
    var donateTime: String = ""
)
