/*
 * Pairs each constant with a fixed string; ID maps to "personalId", not "id".
 */
package vn.syrovel.giotmauvang.model

enum class ChangedInfo constructor(val changedInfoString: String) {
    NAME("name"),
    DOB("dob"),
    ID("personalId"),
    BLOOD_TYPE("bloodType"),
}
