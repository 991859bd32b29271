/*
 * Holds two nullable strings, name and image, both defaulting to null.
 */
package vn.syrovel.giotmauvang.model

class GiftBox(
    val name: String? = null,
    val image: String? = null
)
