/*
 * Binds btnNextPage so a click runs the fragment's setUpNextPage; call it only after the view
 * exists, since requireView throws otherwise.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.widget.Button
import vn.syrovel.giotmauvang.R

internal class NextPageButtonBinder(
    private val fragment: RegisterStep3Fragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.requireView().findViewById<Button>(R.id.btnNextPage).setOnClickListener {
            fragment.setUpNextPage()
        }
    }
}
