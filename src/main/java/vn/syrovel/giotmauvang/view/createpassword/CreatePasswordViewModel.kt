/*
 * Runs two server flows and exposes each as a LiveData stream of State. createPassword posts the
 * reference key with the password, which is MD5-hashed and then passed through Hash.getPublicKey.
 * login chains the login, profile and notification requests, caches the fetched data in
 * DataAccess, and yields Success only if all three pass in time. Each stream emits Loading(true),
 * then the outcome, then Loading(false).
 */
package vn.syrovel.giotmauvang.view.createpassword

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.withTimeoutOrNull
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.CreatePassword
import vn.syrovel.giotmauvang.model.UserLogin
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.Hash
import vn.syrovel.giotmauvang.util.LogCat

class CreatePasswordViewModel(context: Context) : BaseViewModel() {
    /**
     * Each call builds a new liveData block that runs once it is observed; the identity map passes
     * each State through unchanged.
     */
    fun createPassword(refKey: String, password: String): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        val result = createUserPassword(refKey, password)
        emit(result)
        emit(State.Loading(false))
    }) { it }

    /**
     * The token header goes out only when AuthService reports a logged-in user, and an empty map
     * is sent otherwise. A Success value is cast to BaseResponse, and any other result becomes
     * Error, with an empty message in the else case.
     */
    private suspend fun createUserPassword(refKey: String, password: String) =
        when (val result = call().postMethod(
            if (AuthService.isLogin()) headerWithToken() else mutableMapOf(),
            KeyRequest.CREATE_PASSWORD,
            CreatePassword(refKey, Hash.getPublicKey(Hash.md5(password))),
            KeyRequest.CREATE_PASSWORD.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(result.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("")
        }

    fun login(username: String, password: String): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(
            withTimeoutOrNull(15000L) {
                doForComplete(
                    username,
                    password
                )
            } ?: State.Error()
        )
        emit(State.Loading(false))
    }) {
        // Logs every emitted state, including both Loading states, before passing it on.
        LogCat.d("$it")
        it
    }

    // Login, then load the profile and notifications; succeeds only if every step does
    private suspend fun doForComplete(username: String, password: String) =
        withTimeoutOrNull(15000L) {
            // Because && short-circuits, the profile is fetched only after login succeeds, and
            // notifications only after the profile is stored; a failure skips every later step.
            if (loginUser(username, password)
                && getProfile()
                && getNotification()
            )
                State.Success(BaseResponse())
            else
                State.Error()
        } ?: State.Error()

    /**
     * Unlike createUserPassword, this always sends headerWithToken, and every non-Success result
     * maps to false.
     */
    private suspend fun loginUser(username: String, password: String): Boolean {
        return when (call().postMethod(
            headerWithToken(),
            KeyRequest.LOGIN_USER,
            UserLogin(
                username,
                Hash.getPublicKey(
                    Hash.md5(password)
                )
            ),
            KeyRequest.LOGIN_USER.codeResponse
        )) {
            is ResultWrapper.Success -> true
            is ResultWrapper.Error -> false
            is ResultWrapper.ErrorBE -> false
            else -> false
        }
    }

    private suspend fun getProfile(): Boolean {
        return when (val result = call().getMethod(
            headerWithToken(),
            KeyRequest.GET_USER_PROFILE,
            "",
            KeyRequest.GET_USER_PROFILE.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // The profile is cached under "userInfo" before true is returned, so it stays
                // stored even if the notification step later fails.
                DataAccess.push(
                    "userInfo",
                    result.value.data()
                )
                true
            }
            is ResultWrapper.Error -> false
            is ResultWrapper.ErrorBE -> false
            else -> false
        }
    }

    private suspend fun getNotification(): Boolean {
        return when (val result = call().getMethod(
            headerWithToken(),
            KeyRequest.GET_NOTIFCATION_USER,
            "",
            KeyRequest.GET_NOTIFCATION_USER.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // The notification data is cached under the "notification" key in the same way.
                DataAccess.push(
                    "notification",
                    result.value.data()
                )
                true
            }
            is ResultWrapper.Error -> false
            is ResultWrapper.ErrorBE -> false
            else -> false
        }
    }
}
