/*
 * Exposes the question request and the public donation request as LiveData streams of State. Each
 * stream emits Loading(true), then the outcome of a private suspend helper, then Loading(false).
 * Each helper calls the client from call() with a token header and a KeyRequest. It waits at most
 * 15 s and maps every ResultWrapper case to Success or Error.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.UserSubmitPublic

class RegisterBloodDonationViewModel: BaseViewModel() {

    /**
     * Each read starts a new liveData block, so the request runs again. Observers see
     * Loading(true), then the result, then Loading(false).
     */
    val questionAction: LiveData<State> get() = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getQuestion())
        emit(State.Loading(false))
    }){it}

    /**
     * Works like questionAction, but each call sends the given form again. Mapping each value to
     * itself yields a LiveData<State>.
     */
    fun createPublicDonation(userSubmit: UserSubmitPublic): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(createPublicFormDonation(userSubmit))
        emit(State.Loading(false))
    }){ it }


    /**
     * If the request takes longer than 15 s, an error state is returned, so Loading(false)
     * is still emitted.
     */
    private suspend fun getQuestion() = withTimeoutOrNull(15000L) {
        val result = call()
            .getMethod(
                headerWithToken(),
                KeyRequest.GET_QUESTION,
                "",
                ""
            )
        // Results other than Success, Error and ErrorBE become an error with an empty message.
        return@withTimeoutOrNull when (result) {
            is ResultWrapper.Success -> {
                // Holds a success for 300 ms before returning it, and this pause counts toward the
                // 15 s limit.
                delay(300)
                val newState = State.Success(result.value)
                newState
            }
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("")
        }
    } ?: State.Error("")

    /**
     * Passes the request's own codeResponse as the last argument and adds no delay. A timeout
     * gives an error with an empty message.
     */
    private suspend fun createPublicFormDonation(userSubmit: UserSubmitPublic) =
        withTimeoutOrNull(15000L) {
            val result = call()
                .postMethod(headerWithToken(),
                    KeyRequest.CREATE_REQUEST_BD_PUBLIC,
                    userSubmit,
                    KeyRequest.CREATE_REQUEST_BD_PUBLIC.codeResponse
                )
            return@withTimeoutOrNull when (result) {
                is ResultWrapper.Success -> State.Success(result.value)
                is ResultWrapper.Error -> State.Error(result.message)
                is ResultWrapper.ErrorBE -> State.Error(result.message)
                else -> State.Error("")
            }
        } ?: State.Error("")

}
