/*
 * Builds a LiveData stream that reports a loading start, the outcome of fetching the user's
 * profile and then the notifications, and a loading end. The profile request runs first, and the
 * notification request runs only if the profile request succeeds. Each successful response's data
 * is stored in DataAccess under a fixed key rather than returned in the state.
 */
package vn.syrovel.giotmauvang.view.preload

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.withTimeoutOrNull
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.util.DataAccess

class PreloadViewModel(context: Context) : BaseViewModel() {
    fun getProfileUser(): LiveData<State> {
        // The mapping lambda returns each State unchanged, so observers receive Loading(true), the
        // result, then Loading(false), in that order.
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(doForComplete())
            emit(State.Loading(false))
        }) {
            it
        }
    }

    // Loads the profile, then the notifications; fails if either fails or 15 s pass.
    private suspend fun doForComplete(): State {
        // 15 * 1000 is 15000 ms; on timeout the block is cancelled and yields null, which the
        // elvis turns into Error. A profile already pushed before a notification timeout stays
        // stored.
        return withTimeoutOrNull(15 * 1000) {
            when (getProfile()) {
                true -> {
                    if (getNotification()) {
                        // The Success payload is an empty BaseResponse; callers read the fetched
                        // data from DataAccess instead.
                        State.Success(BaseResponse())
                    } else {
                        State.Error()
                    }
                }
                else -> {
                    State.Error()
                }
            }
        } ?: State.Error()
    }

    private suspend fun getProfile(): Boolean {
        return call().getMethod(headerWithToken(), KeyRequest.GET_USER_PROFILE, "", KeyRequest.GET_USER_PROFILE.codeResponse)
            .let { response ->
                return@getProfile when (response) {
                    is ResultWrapper.Error -> {
                        false
                    }
                    is ResultWrapper.ErrorBE -> {
                        false
                    }
                    is ResultWrapper.Success -> {
                        // Stored before returning true, so the data is in place when Success is
                        // emitted.
                        DataAccess.push("userInfo", response.value.data())
                        true
                    }
                    else -> false
                }
            }
    }

    private suspend fun getNotification(): Boolean {
        return call().getMethod(headerWithToken(), KeyRequest.GET_NOTIFCATION_USER, "", KeyRequest.GET_NOTIFCATION_USER.codeResponse)
            .let { response ->
                return@getNotification when (response) {
                    is ResultWrapper.Error -> {
                        false
                    }
                    is ResultWrapper.ErrorBE -> {
                        false
                    }
                    is ResultWrapper.Success -> {

                        DataAccess.push("notification", response.value.data())
                        true
                    }
                    else -> false
                }
            }
    }

}
