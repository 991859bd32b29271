/*
 * Runs the registration screen's three server calls: checking a username, setting a password for a
 * username, and registering a new account. Every public method wraps a private suspend request in
 * a liveData builder that emits Loading(true), the request's State, then Loading(false), so
 * observers see those three values in that order. Every request adds a token header only when
 * AuthService reports a login, and turns the ResultWrapper outcome into State.Success or
 * State.Error. Passwords are sent as Hash.getPublicKey applied to Hash.md5 of the plain text.
 */
package vn.syrovel.giotmauvang.view.register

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
import vn.syrovel.giotmauvang.model.UserLogin
import vn.syrovel.giotmauvang.model.UserRegister
import vn.syrovel.giotmauvang.util.Hash
import vn.syrovel.giotmauvang.util.LogCat

class RegisterViewModel(val context: Context) : BaseViewModel() {

   /**
    * Each call builds a new LiveData, so every call sends a fresh request once the result is
    * observed.
    */
   fun checkUsernameValid(username: String): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(checkUsername(username))
            emit(State.Loading(false))
        }) {
            // The map step only logs each emitted State and passes it on unchanged.
            LogCat.d(it.toString())
            it
        }
    }

    /**
     * Sends the username as the message of a GET request and wraps the response in a State.
     */
    private suspend fun checkUsername(value: String): State {

        when (val rsp = call().getMethod(
            headers = if (AuthService.isLogin()) headerWithToken() else hashMapOf(),
            request = KeyRequest.CHECK_USER_NAME,
            message = value,
            codeRequired = KeyRequest.CHECK_USER_NAME.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // The cast throws ClassCastException if the success value is not a BaseResponse,
                // and the caller's liveData block then fails without emitting Loading(false).
                val ret = rsp.value as BaseResponse
                return State.Success(ret)
            }
            is ResultWrapper.Error -> return State.Error("")
            is ResultWrapper.ErrorBE -> return State.Error(rsp.message)
            else -> {}
        }

        // Any other ResultWrapper subtype goes through the empty else branch and ends here as an
        // Error with an empty message.
        return State.Error("")
    }

    fun createPassword(username : String, password: String): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(createUserPassword(username, password))
            emit(State.Loading(false))
        }) {
            it
        }
    }

    /**
     * Posts a UserLogin that pairs the plain username with the transformed password.
     */
    private suspend fun createUserPassword(username : String, password: String): State {

        when (val rsp = call().postMethod(
            headers = if (AuthService.isLogin()) headerWithToken() else hashMapOf(),
            request = KeyRequest.CREATE_PASSWORD,
            // the password is MD5-hashed, then passed through the public key
            message = UserLogin(username = username, password = Hash.getPublicKey(Hash.md5(password))),
            codeRequired = KeyRequest.CREATE_PASSWORD.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // Same cast rule as the username check: a value that is not a BaseResponse throws
                // here.
                return State.Success(rsp.value as BaseResponse)
            }
            is ResultWrapper.Error -> return State.Error(rsp.message)
            is ResultWrapper.ErrorBE -> return State.Error(rsp.message)
            else -> {}
        }

        return State.Error("")
    }

    /**
     * All five values are passed unchanged to the request, except the password, which is
     * transformed first.
     */
    fun createAccount(personalId: String, licenseType : Int, name : String, phone : String, password: String): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(createUserAccount(personalId, licenseType, name, phone, password))
            emit(State.Loading(false))
        }) {
            it
        }
    }

    private suspend fun createUserAccount(
        personalId: String,
        licenseType : Int ,
        name : String ,
        phone : String ,
        password: String
    ): State {

        when (val rsp = call().postMethod(
            headers = if (AuthService.isLogin()) headerWithToken() else hashMapOf(),
            request = KeyRequest.USER_REGISTER,
            message = UserRegister(personalId = personalId, licenseType = licenseType, name = name, phone = phone, password = Hash.getPublicKey(Hash.md5(password))),
            codeRequired = KeyRequest.USER_REGISTER.codeResponse
        )) {
            is ResultWrapper.Success -> {
                return State.Success(rsp.value as BaseResponse)
            }
            is ResultWrapper.Error -> return State.Error(rsp.message)
            is ResultWrapper.ErrorBE -> return State.Error(rsp.message)
            else -> {}
        }

        // Reached only by ResultWrapper subtypes that the branches above do not match.
        return State.Error("")
    }
}
