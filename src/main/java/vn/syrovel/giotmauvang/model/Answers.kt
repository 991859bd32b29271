/*
 * Holds one question's two identifiers, text and numeric type, read-only.
 */
package vn.syrovel.giotmauvang.model

class Answers(val qId: String, val qSubId: String, val question: String, val qType: Int) {
}
