/*
 * Runs the three OTP server calls (request, resend and submit) and exposes each one as a LiveData
 * of State. Each public method builds a liveData coroutine block that emits Loading(true), then
 * the result of a private suspend call, then Loading(false), so observers see three values in that
 * order. The private calls get a service from call(), send headerWithToken() with a KeyRequest and
 * its expected response code, and turn the ResultWrapper into a Success holding a BaseResponse or
 * an Error holding the message. The block runs only while the returned LiveData has an active
 * observer.
 */
package vn.syrovel.giotmauvang.view.otp

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.Otp
import vn.syrovel.giotmauvang.model.UserLogin
import vn.syrovel.giotmauvang.util.LogCat

class OTPViewModel( context: Context) :
    BaseViewModel() {

    //yêu cầu mã OTP
    fun requiresOTP(username: String): LiveData<State> {
        // Transformations.map passes each State through unchanged and adds a debug log of it. The
        // liveData block only starts once the mapped result gains an active observer.
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(requireOTP(username))
            emit(State.Loading(false))
        }) { stateLiveData ->
            LogCat.d("$stateLiveData")
            return@map stateLiveData
        }
    }

    //gửi lại otp
    fun resendOTPUser(otpKey: String): LiveData<State> {
        // This method uses the same emit sequence as requiresOTP, but its map step adds no
        // logging.
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(resendOTP(otpKey))
            emit(State.Loading(false))
        }) { stateLiveData ->
            return@map stateLiveData
        }
    }

    //gửi mã otp
    fun submitOTPcode(otpKey: String, code: String): LiveData<State> {
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(submitOTP(otpKey, code))
            emit(State.Loading(false))
        }) { stateLiveData ->
            LogCat.d("$stateLiveData")
            return@map stateLiveData
        }
    }

    //yêu cầu mã OTP
    private suspend fun requireOTP(username: String): State {
        val service = call()
        val result = service.postMethod(
            headerWithToken(),
            KeyRequest.REQUIRE_OTP,
            UserLogin(username),
            KeyRequest.REQUIRE_OTP.codeResponse
        )

        // The response starts as an Error with an empty message, so any ResultWrapper case not
        // matched below still returns an Error state.
        var response: State = State.Error("")
        when (result) {
            is ResultWrapper.Success -> {
                val data = result.value as BaseResponse
                response = (State.Success(data))
            }

            is ResultWrapper.Error -> {
                // Transport errors and backend errors (ErrorBE) both reach the caller as the same
                // State.Error carrying the wrapper's message.
                response = (State.Error(result.message))
            }

            is ResultWrapper.ErrorBE -> {
                response = (State.Error(result.message))
            }
            else -> {}
        }
        return response
    }

    //gửi mã otp
    private suspend fun submitOTP(otpKey: String, codeOTP: String): State {
        val service = call()
        // Submission goes out as a PUT with an Otp that holds both the key and the entered code.
        val result = service.putMethod(
            headerWithToken(),
            KeyRequest.SUBMIT_OTP_USER,
            Otp(otpKey, code = codeOTP),
            KeyRequest.SUBMIT_OTP_USER.codeResponse
        )

        var response: State = State.Error("")
        when (result) {
            is ResultWrapper.Success -> {
                val data = result.value as BaseResponse
                response = (State.Success(data))
            }

            is ResultWrapper.Error -> {
                response = (State.Error(result.message))
            }

            is ResultWrapper.ErrorBE -> {
                response = (State.Error(result.message))
            }
            else -> {}
        }
        return response
    }


    //gửi lại otp
    private suspend fun resendOTP(otpKey: String): State {
        val service = call()
        // Resend uses deleteMethod and sends an Otp built from the key alone.
        val result = service.deleteMethod(
            headerWithToken(),
            KeyRequest.RESEND_OTP,
            Otp(otpKey),
            KeyRequest.RESEND_OTP.codeResponse
        )

        var response: State = State.Error("")
        when (result) {
            is ResultWrapper.Success -> {
                val data = result.value as BaseResponse
                response = (State.Success(data))
            }

            is ResultWrapper.Error -> {
                response = (State.Error(result.message))
            }

            is ResultWrapper.ErrorBE -> {
                response = (State.Error(result.message))
            }
            else -> {}
        }
        return response
    }
}
