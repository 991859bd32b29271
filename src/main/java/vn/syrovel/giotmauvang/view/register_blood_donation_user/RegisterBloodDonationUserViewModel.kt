/*
 * Submits a blood-donation request for a user and exposes its progress as LiveData of State
 * values. The request is a token-authenticated POST, and its result is mapped into a success or an
 * error state.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.UserSubmit

class RegisterBloodDonationUserViewModel(context: Context) :
    BaseViewModel() {

    /**
     * Emits Loading(true), then the request's result, then Loading(false); the map passes each
     * value through unchanged.
     */
    fun createBDUser(user: UserSubmit): LiveData<State> {
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(createRequestBDUser(user))
            emit(State.Loading(false))
        }) { it }
    }

    private suspend fun createRequestBDUser(user: UserSubmit): State {
        // Posts the user with the token header to the CREATE_REQUEST_BD endpoint and passes that
        // key's expected response code.
        val result = call().postMethod(
            headerWithToken(),
            KeyRequest.CREATE_REQUEST_BD,
            user,
            KeyRequest.CREATE_REQUEST_BD.codeResponse
        )
        return when (result) {
            is ResultWrapper.Success -> {
                State.Success(result.value)
            }
            is ResultWrapper.Error -> {
                State.Error(result.message)
            }
            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }
            else -> {
                // Any other ResultWrapper variant becomes an error with an empty message.
                State.Error("")
            }
        }
    }

}
