/*
 * Holds one onboarding entry's image as a mutable Int.
 */
package vn.syrovel.giotmauvang.model

class OnBoardingData(
    var img: Int
)
