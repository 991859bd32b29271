/*
 * Builds argument-free NavDirections for the two actions leaving the certificate screen, to the
 * add form and to the detail view. Its private constructor leaves only the companion factories
 * usable.
 */
package vn.syrovel.giotmauvang.view.blood_donation_certificate

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class BloodDonationCertificateFragmentDirections private constructor() {
  companion object {
    fun actionCertificateFragmentToAddCertificateFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_certificateFragment_to_addCertificateFragment)

    fun actionCertificateFragmentToCertificateDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_certificateFragment_to_certificateDetailFragment)
  }
}
