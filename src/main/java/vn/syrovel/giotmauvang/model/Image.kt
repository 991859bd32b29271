/*
 * Wraps one nullable link string, which is empty by default.
 */
package vn.syrovel.giotmauvang.model

class Image(
    val link: String? = ""
)
