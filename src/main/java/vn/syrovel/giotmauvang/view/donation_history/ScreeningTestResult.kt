/*
 * Maps screening outcomes to integer codes: 0 is negative and 1 is positive.
 */
package vn.syrovel.giotmauvang.view.donation_history

enum class ScreeningTestResult(val value: Int) {
    NEGATIVE(0),
    POSITIVE(1)
}
