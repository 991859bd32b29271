/*
 * Describes one sub question by parent id, own id, question text in two fields, a type code and a
 * description.
 */
package vn.syrovel.giotmauvang.model

class SubQuestions {
    /**
     * Declared nullable, yet it defaults to an empty string rather than null.
     */
    val qId: String?
    val qSubId: String

    var question: String
    var question_EN: String
    /**
     * Defaults to -1 when no type is given.
     */
    var qType: Int
    var description: String

    constructor(qId: String? = "", qSubId: String = "", question: String = "", question_EN: String = "", qType: Int = -1, description: String = "") {
        this.qId = qId
        this.qSubId = qSubId
        this.question = question
        this.question_EN = question_EN
        this.qType = qType
        this.description = description
    }
}
