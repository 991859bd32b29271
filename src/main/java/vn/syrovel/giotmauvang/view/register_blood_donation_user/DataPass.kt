/*
 * Callback contract through which one component hands a single string to another.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user

interface DataPass {
    fun onDataPass(data: String)
}
