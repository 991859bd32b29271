/*
 * Submits a new password as LiveData for the screen to observe. createNewPassword runs
 * submitNewPassword inside a liveData builder, which starts when the result is observed. It emits
 * loading on, the request's result, then loading off. submitNewPassword hashes the password, sends
 * it with the reference key through a PUT call and turns the ResultWrapper into a State.
 */
package vn.syrovel.giotmauvang.view.createNewPassword

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.CreatePassword
import vn.syrovel.giotmauvang.util.Hash

class NewPasswordViewModel(context: Context) : BaseViewModel() {
    fun createNewPassword(refKey: String, password: String): LiveData<State> {
        // The map returns each value unchanged, so observers see exactly the three emissions from
        // the builder below, in order.
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(submitNewPassword(refKey, password))
            emit(State.Loading(false))
        }) { it }
    }

    private suspend fun submitNewPassword(refKey: String, password: String): State {
        val api = call()
        // The token header is added only when a user is logged in; otherwise the request goes out
        // with an empty header map.
        val header = if (AuthService.isLogin()) headerWithToken() else hashMapOf<String, String>()
        // The password is not sent as typed: it is hashed with Hash.md5 and that result is passed
        // through Hash.getPublicKey before going into the body.
        val responseEntity = api.putMethod(
            header,
            KeyRequest.SUBMIT_NEW_PASSWORD,
            CreatePassword(refKey, Hash.getPublicKey(Hash.md5(password))),
            KeyRequest.SUBMIT_NEW_PASSWORD.codeResponse
        )
        // A Success value is cast to BaseResponse, so any other payload type throws here; any
        // wrapper case other than the three listed becomes an Error with an empty message.
        return when (responseEntity) {
            is ResultWrapper.Success<*> -> State.Success(responseEntity.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(responseEntity.message)
            is ResultWrapper.ErrorBE -> State.Error(responseEntity.message)
            else -> State.Error("")
        }
    }
}
