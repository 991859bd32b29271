/*
 * Exposes two certificate requests as LiveData streams of State: fetching a user's certificates by
 * filter, and adding a new certificate. Each public method starts a liveData block that emits
 * Loading(true), then the result of a private suspend request, then Loading(false), so observers
 * get those three values in that order. The private methods pick headers by login status, send the
 * request through call(), and turn the ResultWrapper outcome into a State.
 */
package vn.syrovel.giotmauvang.view.blood_donation_certificate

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
import vn.syrovel.giotmauvang.model.CertificateBinding
import vn.syrovel.giotmauvang.model.CertificateFilter

class CertificateViewModel(context : Context) : BaseViewModel() {

    /**
     * The map hands each emitted State through unchanged.
     */
    fun getUserCertificate(certificateFilter: CertificateFilter): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(getCertificate(certificateFilter))
        emit(State.Loading(false))
    })
    {
        it
    }

    /**
     * Sends the filter by PUT under GET_USER_CERTIFICATE, passing that key's codeResponse along
     * with it.
     */
    private suspend fun getCertificate(certificateFilter: CertificateFilter) : State {
        val res = with(call()) {
            // A logged-in user gets the token headers; otherwise an empty map is sent, so the
            // request carries no auth headers.
            val headerParams = if (AuthService.isLogin()) headerWithToken() else hashMapOf()
            putMethod(
                headerParams, KeyRequest.GET_USER_CERTIFICATE, certificateFilter, KeyRequest.GET_USER_CERTIFICATE.codeResponse
            )
        }
        // A success value is cast to BaseResponse. A backend error keeps its message, while every
        // other outcome becomes an Error with an empty message.
        return when (res) {
            is ResultWrapper.Success -> State.Success(res.value as BaseResponse)
            is ResultWrapper.Error -> State.Error("")
            is ResultWrapper.ErrorBE -> State.Error(res.message)
            else -> State.Error("")
        }
    }

    fun addUserCertificate(certificate : CertificateBinding): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(addCertificate(certificate))
        emit(State.Loading(false))
    })
    {
        it
    }

    /**
     * Follows the same flow as getCertificate, but posts the CertificateBinding under
     * ADD_USER_CERTIFICATE.
     */
    private suspend fun addCertificate(certificate : CertificateBinding) : State {
        val res = with(call()) {
            val headerParams = if (AuthService.isLogin()) headerWithToken() else hashMapOf()
            postMethod(
                headerParams, KeyRequest.ADD_USER_CERTIFICATE, certificate, KeyRequest.ADD_USER_CERTIFICATE.codeResponse
            )
        }
        return when (res) {
            is ResultWrapper.Success -> State.Success(res.value as BaseResponse)
            is ResultWrapper.Error -> State.Error("")
            is ResultWrapper.ErrorBE -> State.Error(res.message)
            else -> State.Error("")
        }
    }
}
