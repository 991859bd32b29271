/*
 * Function object that, when invoked, switches the shared AppConfig instance's bottom navigation
 * to its FIRST entry.
 */
package vn.syrovel.giotmauvang.view.notification

import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.custom.BottomNavigation

internal object SelectFirstBottomNavigation : () -> Unit {
    override fun invoke() {
        AppConfig.instance.changeBottomNavigation(BottomNavigation.FIRST)
    }
}
