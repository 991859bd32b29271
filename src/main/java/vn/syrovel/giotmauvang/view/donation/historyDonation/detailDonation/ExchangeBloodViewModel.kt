/*
 * Sends a blood donation or blood exchange request to the backend and reports progress as
 * LiveData. Each public method builds a new liveData block that emits Loading(true), then the
 * State from its private helper's authenticated POST, then Loading(false). The helpers turn the
 * network ResultWrapper into a State.
 */
package vn.syrovel.giotmauvang.view.donation.historyDonation.detailDonation

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.ExchangeBlood
import vn.syrovel.giotmauvang.util.Constants

class ExchangeBloodViewModel(context: Context) : BaseViewModel() {

    /**
     * The block starts once the returned LiveData gets an active observer. Transformations.map
     * with an identity lambda passes each State through unchanged.
     */
    fun giveBloodUser(exchangeBlood: ExchangeBlood): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        val data = giveBlood(exchangeBlood)
        emit(data)

        emit(State.Loading(false))
    }) {
        it
    }

    fun exchangeBloodUser(exchangeBlood: ExchangeBlood): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        val data = changeBlood(exchangeBlood)
        emit(data)

        emit(State.Loading(false))
    }) {
        it
    }

    /**
     * Posts to GIVE_BLOOD with the token header and expects Constants.CODE_SUCCESS. Only a backend
     * ErrorBE keeps its message; Error and any other result become State.Error with an empty
     * message.
     */
    private suspend fun giveBlood(exchangeBlood: ExchangeBlood): State = when (val result =
        call().postMethod(headerWithToken(), KeyRequest.GIVE_BLOOD, exchangeBlood, Constants.CODE_SUCCESS)) {
        is ResultWrapper.Error -> State.Error("")
        is ResultWrapper.ErrorBE -> State.Error(result.message)
        is ResultWrapper.Success -> State.Success(result.value)
        else -> State.Error("")

    }

    /**
     * Uses the same result mapping as giveBlood, but posts to CHANGE_BLOOD.
     */
    private suspend fun changeBlood(exchangeBlood: ExchangeBlood): State = when (val result =
        call().postMethod(headerWithToken(), KeyRequest.CHANGE_BLOOD, exchangeBlood, Constants.CODE_SUCCESS)) {
        is ResultWrapper.Error -> State.Error("")
        is ResultWrapper.ErrorBE -> State.Error(result.message)
        is ResultWrapper.Success -> State.Success(result.value)
        else -> State.Error("")

    }
}
