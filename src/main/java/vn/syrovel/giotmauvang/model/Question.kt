/*
 * Describes one question with optional ids, text in two language fields and an Int type, where
 * subQuestions and answers both hold SubQuestions lists that default to empty.
 */
package vn.syrovel.giotmauvang.model

class Question (
    val id: String? = null,
    val qId: String? = null,
    val subQuestions: List<SubQuestions> = arrayListOf<SubQuestions>(),
    val answers: List<SubQuestions> = arrayListOf<SubQuestions>(),
    val question: String? = null,
    val question_EN: String? = null,
    val qType: Int? = null
)
