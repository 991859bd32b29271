/*
 * Runs the forgot-password request and reports its progress and outcome to the fragment as State
 * values. forgetPasswordUser wraps a liveData block that emits Loading(true), then the result of
 * forgetPassword, then Loading(false). The block starts once the LiveData has an active observer.
 * The map with { it } passes each State through unchanged.
 */
package vn.syrovel.giotmauvang.view.forgotPassword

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
import vn.syrovel.giotmauvang.model.ForgetPassword

class ForgotPasswordViewModel(context: Context): BaseViewModel(){
    fun forgetPasswordUser(
        personalId: String,
        phone: String
    ): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(forgetPassword(personalId, phone))
        emit(State.Loading(false))
    })
    { it }
    private suspend fun forgetPassword(
        personalId: String,
        phone: String
    ): State {
        // Token headers are sent only when AuthService reports a login; otherwise an empty map is
        // used. KeyRequest.FORGOT_PASSWORD supplies both the request key and its expected response
        // code.
        when (val result = call().postMethod(if (AuthService.isLogin()) headerWithToken() else HashMap(), KeyRequest.FORGOT_PASSWORD ,ForgetPassword(personalId, phone),KeyRequest.FORGOT_PASSWORD.codeResponse)) {
            is ResultWrapper.Success -> {
                return State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                // Only ErrorBE carries a backend message. Every other failure becomes State.Error
                // with an empty message, which the fragment shows as the generic error text.
                return State.Error("")
            }
            is ResultWrapper.ErrorBE -> {
                return State.Error(result.message)
            }
            else -> {
                return State.Error("")
            }
        }

    }
}
