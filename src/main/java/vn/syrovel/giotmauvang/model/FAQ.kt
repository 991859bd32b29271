/*
 * Holds nullable id, question and answer strings, with each text paired with an _EN variant.
 */
package vn.syrovel.giotmauvang.model

class FAQ(
    val id: String? = null,
    val question: String? = null,
    val question_EN: String? = null,
    val answer: String? = null,
    val answer_EN: String? = null
)
