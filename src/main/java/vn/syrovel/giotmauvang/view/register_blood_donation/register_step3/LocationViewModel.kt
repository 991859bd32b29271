/*
 * Exposes location lookups, the hospital unit list and image uploads as LiveData streams of State.
 * Each public method wraps a liveData coroutine that emits Loading(true), then the result of one
 * private suspend request, then Loading(false), so observers see the loading flag switch on and
 * off around a single Success or Error. The private helpers send their request through call() with
 * a KeyRequest and its expected response code, and turn each ResultWrapper variant into a State.
 * Districts need a city code and wards need a district code, so callers chain getCity, getDistrict
 * and getWard in that order.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import okhttp3.MultipartBody
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.PostImagePassPort
import vn.syrovel.giotmauvang.model.PostImageUser

class LocationViewModel(context: Context) : BaseViewModel() {

    /**
     * Every call builds a new LiveData and therefore a new request, so observing the same getter
     * twice fetches twice. The block starts once the LiveData gains an active observer.
     */
    fun getCity(): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getCityLocation())
        emit(State.Loading(false))
    }) {
        // This mapping passes every state through unchanged, so observers get the three emissions
        // in order.
        when (it) {
            else -> it
        }
    }

    fun uploadImageUser(img: String): LiveData<State> = Transformations.map(liveData<State> {
        // The session tag joins a fixed side label to the current epoch milliseconds. For example,
        // time 123456 gives FrontSide|123456, so each call gets its own tag unless two calls fall
        // in the same millisecond.
        val session = "FrontSide" + "|" + System.currentTimeMillis()
        emit(State.Loading(true))
        emit(uploadImage(img, session))
        emit(State.Loading(false))
    }) {
        when (it) {
            else -> it
        }
    }

    /**
     * Unlike uploadImageUser, this builds no session tag, so the passport body carries only the
     * image string.
     */
    fun uploadImageUserPassPort(img: String): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(uploadImagePassPort(img))
        emit(State.Loading(false))
    }) {
        when (it) {
            else -> it
        }
    }


    /**
     * Sends a multipart part that the caller has already built, not an image string.
     */
    fun uploadImageServer(body: MultipartBody.Part): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(upload(body))
        emit(State.Loading(false))
    }) {
        when (it) {
            else -> it
        }
    }

    /**
     * cityCode goes to getMethod as the third argument. getCity and getUnit pass an empty string
     * there, so this argument is what narrows the district list to one city.
     */
    fun getDistrict(cityCode: String): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getDistrictLocation(cityCode))
        emit(State.Loading(false))
    }) {
        when (it) {
            else -> it
        }
    }

    /**
     * districtCode takes the same argument slot as cityCode does in getDistrict.
     */
    fun getWard(districtCode: String): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getWardLocation(districtCode))
        emit(State.Loading(false))
    }) {
        when (it) {
            else -> it
        }
    }

    fun getUnit(): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getHospitalUnit())
        emit(State.Loading(false))
    }) {
        when (it) {
            else -> it
        }
    }

    /**
     * Error and ErrorBE both pass their message through. Any other ResultWrapper variant falls
     * into the else branch and becomes a generic Error.
     */
    private suspend fun getCityLocation(): State {
        return when (val response = call().getMethod(
            headerWithToken() as Map<String, String>,
            KeyRequest.GET_CITY,
            "",
            KeyRequest.GET_CITY.codeResponse
        )
        ) {
            is ResultWrapper.Success -> State.Success(response.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }

    private suspend fun getDistrictLocation(cityCode: String): State {
        return when (val response = call().getMethod(
            headerWithToken() as Map<String, String>,
            KeyRequest.GET_DISTRICT,
            cityCode,
            KeyRequest.GET_DISTRICT.codeResponse
        )
        ) {
            is ResultWrapper.Success -> State.Success(response.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }

    private suspend fun getWardLocation(districtCode: String): State {
        return when (val response = call().getMethod(
            headerWithToken() as Map<String, String>,
            KeyRequest.GET_WARD,
            districtCode,
            KeyRequest.GET_WARD.codeResponse
        )
        ) {
            is ResultWrapper.Success -> State.Success(response.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }

    /**
     * Wraps the image and the session tag into PostImageUser and posts it under the UP_IMAGE key
     * with the token header.
     */
    private suspend fun uploadImage(img: String, session: String): State {
        return when (val response = call().postMethod(
            headerWithToken() as Map<String, String>,
            KeyRequest.UP_IMAGE, PostImageUser(img, session),
            KeyRequest.UP_IMAGE.codeResponse
        )
        ) {
            is ResultWrapper.Success -> State.Success(response.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }

    /**
     * Posts PostImagePassPort under its own key; the result mapping matches uploadImage.
     */
    private suspend fun uploadImagePassPort(img: String): State {
        return when (val response = call().postMethod(
            headerWithToken() as Map<String, String>,
            KeyRequest.UP_IMAGE_PASS_PORT, PostImagePassPort(img),
            KeyRequest.UP_IMAGE_PASS_PORT.codeResponse
        )
        ) {
            is ResultWrapper.Success -> State.Success(response.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }

    /**
     * This is the only helper that sends no token header. Its fallback Error carries the text
     * Network rather than the other helpers' fallback.
     */
    private suspend fun upload(body: MultipartBody.Part): State {
        return when (val response = call().uploadFile(
            KeyRequest.UPLOAD_IMAGE, body,
            KeyRequest.UPLOAD_IMAGE.codeResponse
        )
        ) {
            is ResultWrapper.Success -> State.Success(response.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("Network")
        }
    }

    /**
     * Like getCityLocation, this passes no location code, so the unit list is not narrowed by
     * place.
     */
    private suspend fun getHospitalUnit(): State {
        return when (val response = call().getMethod(
            headerWithToken() as Map<String, String>,
            KeyRequest.GET_UNIT,
            "",
            KeyRequest.GET_UNIT.codeResponse
        )
        ) {
            is ResultWrapper.Success -> State.Success(response.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }
}
