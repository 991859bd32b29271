/*
 * Listener with two callbacks that take no arguments, onDown and onUp.
 */
package vn.syrovel.giotmauvang.base

interface KeyBoardListener {
    fun onDown()

    fun onUp()
}
