/*
 * Dagger singleton component whose builder takes a CallRequestProvider module; call
 * callRequestModule, then build, then inject into each BaseViewModel.
 */
package vn.syrovel.giotmauvang.dj.component

import dagger.Component

import javax.inject.Singleton

import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.setup_retrofit.CallRequestProvider

@Singleton
@Component(modules = [CallRequestProvider::class])
interface CallRequestComponent {

  fun inject(baseViewModel: BaseViewModel)

  @Component.Builder interface Builder {
    fun callRequestModule(callRequestProvider: CallRequestProvider): Builder

    fun build(): CallRequestComponent
  }
}
