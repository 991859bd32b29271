/*
 * Exposes two token-authenticated POST requests as LiveData streams of State: one sends a
 * SearchCondition under CANCEL_CONTRACT_PUBLIC, and the other fetches a registration for a Ref
 * under GET_CONTRACT_PUBLIC. Each public method starts a liveData block that emits Loading(true),
 * then the request outcome, then Loading(false). A private suspend helper performs the call and
 * converts the ResultWrapper into State.
 */
package vn.syrovel.giotmauvang.view.cancelregistration

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.Ref
import vn.syrovel.giotmauvang.model.SearchCondition

class CancelRegistrationViewModel(context: Context) : BaseViewModel() {

    /**
     * Each collector sees three States in order, so an observer clears its loading indicator only
     * after the result has arrived; the identity map passes them through unchanged.
     */
    fun getResults(searchCondition: SearchCondition): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        val res = getResult(searchCondition)
        emit(res)
        emit(State.Loading(false))
    }) { it }

    private suspend fun getResult(searchCondition: SearchCondition): State {
        // Success carries the response value, Error and ErrorBE keep their message, and any other
        // wrapper becomes an Error with an empty message.
        return when (val response = call().postMethod(
            headerWithToken(),
            KeyRequest.CANCEL_CONTRACT_PUBLIC,
            searchCondition,
            KeyRequest.CANCEL_CONTRACT_PUBLIC.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(response.value)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }

    /**
     * Emits the same three States, in the same order, as getResults.
     */
    fun getUserRegistration(ref: Ref): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        val res = getRegistration(ref)
        emit(res)
        emit(State.Loading(false))
    }) { it }

    private suspend fun getRegistration(ref: Ref): State {
        return when (val response = call().postMethod(
            headerWithToken(),
            KeyRequest.GET_CONTRACT_PUBLIC,
            ref,
            KeyRequest.GET_CONTRACT_PUBLIC.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(response.value)
            is ResultWrapper.Error -> State.Error(response.message)
            is ResultWrapper.ErrorBE -> State.Error(response.message)
            else -> State.Error("")
        }
    }

}
