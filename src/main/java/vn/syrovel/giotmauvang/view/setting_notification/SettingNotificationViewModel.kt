/*
 * Sends a user's configuration update to the backend and reports the outcome as a stream of State
 * values that a screen can observe. updateUserConfigAction builds a LiveData that emits three
 * values in order: Loading(true), the single result from updateUserConfig, then Loading(false).
 * The map with an identity lambda passes each value through unchanged. The request goes through
 * call().postMethod with the token header, and the ResultWrapper outcome is turned into a State.
 */
package vn.syrovel.giotmauvang.view.setting_notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.UserConfig

class SettingNotificationViewModel : BaseViewModel() {
    fun updateUserConfigAction(userConfig: UserConfig): LiveData<State> =
        Transformations.map(liveData<State> {
            emit(State.Loading(true))
            val result = updateUserConfig(userConfig)
            emit(result)
            emit(State.Loading(false))
        }) { it }

    private suspend fun updateUserConfig(userConfig: UserConfig): State {
        // If the request does not finish within 15000 ms, withTimeoutOrNull returns null, and the
        // elvis operator turns that into State.Error with an empty message.
        return withTimeoutOrNull(15000) {
            when (val response = call().postMethod(
                headerWithToken(),
                KeyRequest.UPDATE_CONFIG,
                userConfig,
                KeyRequest.UPDATE_CONFIG.codeResponse
            )) {
                is ResultWrapper.Success -> {
                    // A successful response is held for 300 ms before Success is emitted.
                    delay(300)
                    State.Success(response.value as BaseResponse)
                }
                is ResultWrapper.Error -> State.Error(response.message)
                is ResultWrapper.ErrorBE -> State.Error(response.message)
                else -> State.Error("")
            }
        } ?: State.Error("")
    }
}
