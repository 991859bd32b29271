/*
 * Runs the login and profile requests and delivers their outcomes to the UI as LiveData of State.
 * Each public method wraps one private suspend request in a liveData block that emits
 * Loading(true), then the request's result, then Loading(false), passed through a map that logs or
 * returns each value unchanged. The private helpers pick headers, call getMethod or postMethod
 * with a KeyRequest and its codeResponse, and turn the ResultWrapper into State.Success or
 * State.Error. Fetching and updating the profile also write the user data to DataAccess under
 * "userInfo", so later reads of that key see the latest copy.
 */
package vn.syrovel.giotmauvang.view.login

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
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserLogin
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.Hash
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat

class LoginViewModel(val context: Context) : BaseViewModel() {

    /**
     * Observers get three values in order: Loading(true), the result, then Loading(false). The
     * liveData builder only starts the request once the returned LiveData has an active observer.
     */
    fun loginWithUsername(username: String): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(checkUsernameExact(username))
            emit(State.Loading(false))
        }) {
            LogCat.d(it.toString())
            it
        }
    }

    fun requiresOTP(username: String): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(requireOTP(username))
            emit(State.Loading(false))
        }) {
            LogCat.d(it.toString())
            it
        }
    }

    fun login(username: String, password: String): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(loginUser(username, password))
            emit(State.Loading(false))
        }) {
            LogCat.d(it.toString())
            it
        }
    }

    fun updateUserProfile(user: User): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(updateProfile(user))
            emit(State.Loading(false))
        }) {
            it
        }
    }

    private suspend fun checkUsernameExact(username: String): State {
        val call = call()
        // The token header is added only when AuthService reports a logged-in session. Otherwise
        // an empty map is sent, so the username check also runs before login.
        val headers =
            if (AuthService.isLogin()) headerWithToken() else HashMap<String, String>()
        return when (val response = call.getMethod(
            headers,
            KeyRequest.CHECK_USER_NAME,
            username,
            KeyRequest.CHECK_USER_NAME.codeResponse
        )) {
            is ResultWrapper.Success -> {
                State.Success(response.value)
            }

            is ResultWrapper.Error -> {
                // A transport-level Error yields an empty message here, while ErrorBE passes on
                // the server's message text.
                State.Error("")
            }

            is ResultWrapper.ErrorBE -> {
                State.Error(response.message)
            }

            else -> State.Error("")
        }
    }

    private suspend fun requireOTP(username: String): State {
        val call = call()
        // The OTP request always sends the token header, whatever the login state.
        val headers = headerWithToken()
        return when (val response = call.postMethod(
            headers,
            KeyRequest.REQUIRE_OTP,
            UserLogin(username),
            KeyRequest.REQUIRE_OTP.codeResponse
        )) {
            is ResultWrapper.Success -> {
                State.Success(response.value)
            }

            is ResultWrapper.Error -> {
                State.Error("")
            }

            is ResultWrapper.ErrorBE -> {
                // Both error kinds give an empty message here, so the caller cannot tell them
                // apart from the State.
                State.Error("")
            }

            else -> State.Error("")
        }
    }

    private suspend fun loginUser(username: String, password: String): State {
        val call = call()
        // Login sends the push-key headers instead of the token header used by the other requests.
        val headers = headerWithPushKey()
        return when (val response = call.postMethod(
            headers,
            KeyRequest.LOGIN_USER,
            UserLogin(username, Hash.getPublicKey(Hash.md5(password))),
            KeyRequest.LOGIN_USER.codeResponse
        )) {
            is ResultWrapper.Success -> {
                State.Success(response.value)
            }

            is ResultWrapper.Error -> {
                State.Error(response.message)
            }

            is ResultWrapper.ErrorBE -> {
                State.Error(response.message)
            }

            else -> State.Error("")
        }
    }

    fun getProfileUser(): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(doForComplete())
            emit(State.Loading(false))
        }) {
            it
        }
    }

    // Loads the profile, giving up after 15 seconds
    private suspend fun doForComplete(): State {
        // withTimeoutOrNull returns null once 15000 ms pass, and the elvis turns that null into
        // State.Error(). A stalled request therefore still ends in an error, followed by the usual
        // Loading(false).
        return withTimeoutOrNull(15000L) {
            if (getProfile()) {
                // Success carries an empty BaseResponse; the profile itself is read from
                // DataAccess under "userInfo".
                State.Success(BaseResponse())
            } else {
                State.Error()
            }
        } ?: State.Error()
    }

    private suspend fun getProfile(): Boolean {
        val call = call()
        val headers = headerWithToken()
        return when (val response = call.getMethod(
            headers,
            KeyRequest.GET_USER_PROFILE,
            "",
            KeyRequest.GET_USER_PROFILE.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // The response data overwrites the cached "userInfo" entry before true is
                // returned.
                DataAccess.push("userInfo", response.value.data())
                true
            }

            is ResultWrapper.Error -> false

            is ResultWrapper.ErrorBE -> false

            else -> false
        }
    }

    private suspend fun getNotification(): Boolean {
        val call = call()
        val headers = headerWithToken()
        return when (val response = call.getMethod(
            headers,
            KeyRequest.GET_NOTIFCATION_USER,
            "",
            KeyRequest.GET_NOTIFCATION_USER.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // Notifications are cached under "notification", following the same pattern as the
                // profile.
                DataAccess.push("notification", response.value.data())
                true
            }

            is ResultWrapper.Error -> false

            is ResultWrapper.ErrorBE -> false

            else -> false
        }
    }

    private suspend fun updateProfile(user: User): State {
        val call = call()
        val headers = headerWithToken()
        return when (val response = call.postMethod(
            headers,
            KeyRequest.UPDATE_USER_PROFILE,
            user,
            KeyRequest.UPDATE_USER_PROFILE.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // The cache stores the JSON of the user object that was sent, not the server's
                // reply. As a result, "userInfo" matches what was submitted.
                DataAccess.push("userInfo", JSON.encode(user))
                State.Success(response.value)
            }

            is ResultWrapper.Error -> {
                State.Error(response.message)
            }

            is ResultWrapper.ErrorBE -> {
                State.Error(response.message)
            }

            else -> State.Error("")
        }
    }

}
