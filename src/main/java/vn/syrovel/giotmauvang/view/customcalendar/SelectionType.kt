/*
 * Names the positions a day can hold in a selection: start, between, end or none.
 */
package vn.syrovel.giotmauvang.view.customcalendar

enum class SelectionType {
    START, BETWEEN, END, NONE
}
