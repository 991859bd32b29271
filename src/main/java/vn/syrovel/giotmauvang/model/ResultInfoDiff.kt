/*
 * Three ordered levels, each with an integer id equal to its ordinal, from 0 to 2.
 */
package vn.syrovel.giotmauvang.model

enum class ResultInfoDiff(val id: Int) {
    NO(0),
    OPTIONAL(1),
    FORCED(2)
}
