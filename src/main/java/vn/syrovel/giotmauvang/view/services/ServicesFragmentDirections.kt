/*
 * Wraps the services-to-DNA navigation action id in a NavDirections with no arguments. It is built
 * through the companion because the constructor is private.
 */
package vn.syrovel.giotmauvang.view.services

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

class ServicesFragmentDirections private constructor() {
  companion object {
    fun actionServicesFragmentToDNAFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_servicesFragment_to_DNAFragment)
  }
}
