/*
 * Checks the login path end to end. A LoginViewModel built through ViewModelFactory logs in with
 * the demo account, which must leave a session token in AuthService. It then fetches the profile,
 * which is checked in the cached userInfo entry.
 */
package vn.syrovel.giotmauvang.api

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.result
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.login.LoginViewModel

/** The app's LoginViewModel, made by its ViewModelFactory (Dagger-injected RetrofitService), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

    @Test
    fun logsInWithTheEncryptedPasswordAndReadsTheProfileBack() {
        // The value is read and dropped, so only the getter's effects matter, and they happen
        // before the factory builds anything.
        AppRunner.backend
        // Clearing the static token first makes the assertNotNull below prove that this login set
        // it.
        AuthService.token = null
        val viewModel = ViewModelProvider(ViewModelStore(), ViewModelFactory(AppRunner.context))
            .get(LoginViewModel::class.java)

        // The assertion message carries the whole returned state, so a failure shows what login
        // gave.
        val login = result(viewModel.login("079090001234", "Demo@123"))
        assertTrue("login gave $login", login is State.Success)
        assertNotNull(AuthService.token)

        assertTrue(result(viewModel.getProfileUser()) is State.Success)
        // Reading DataAccess shows that getProfileUser cached the user, not only that it returned
        // Success.
        val user = JSON.decode(DataAccess["userInfo"], User::class.java)
        assertEquals("079090001234", user.username)
        assertEquals("Nguyễn Văn An", user.name)
    }
}
