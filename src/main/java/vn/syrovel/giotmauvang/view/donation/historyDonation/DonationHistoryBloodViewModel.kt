/*
 * Fetches a user's blood donation history from the backend and exposes it to the UI as LiveData of
 * State. Each public method wraps a private suspend call in a liveData block. Once that LiveData
 * is observed, it emits Loading(true), then the request's outcome, then Loading(false), in that
 * order. Both private calls post the same GET_USER_HISTORY_BLOOD_DONATION request with the token
 * header. They differ only in the filter type sent and in debug logging.
 */
package vn.syrovel.giotmauvang.view.donation.historyDonation

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.delay
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.HistoryFilter
import vn.syrovel.giotmauvang.model.HistoryFilterDefault

class DonationHistoryBloodViewModel(context: Context) : BaseViewModel() {

    /**
     * The result is the middle of three emissions and the last is always Loading(false), so
     * observers must act on the result when it arrives rather than on the latest value.
     */
    fun getHistoryBloodDonationUser(historyFilter: HistoryFilter) : LiveData<State>{
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(getHistoryBloodDonation(historyFilter))
            emit(State.Loading(false))
        }) { it }
    }

    private suspend fun getHistoryBloodDonation(historyFilter: HistoryFilter): State {
        // Error and ErrorBE both become State.Error carrying their message, and any other
        // ResultWrapper case becomes State.Error with no message text.
        return when (val result = call().postMethod(headerWithToken(), KeyRequest.GET_USER_HISTORY_BLOOD_DONATION,
            historyFilter, KeyRequest.GET_USER_HISTORY_BLOOD_DONATION.codeResponse
        )) {
            is ResultWrapper.Success -> {
                // Only the success path waits 300 ms before returning, so on success Loading(true)
                // lasts at least that long. The cast expects the payload to be a BaseResponse.
                delay(300)
                State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                State.Error(result.message)
            }
            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }
            else -> State.Error("")
        }
    }

    fun getAllHistoryBloodDonationUser(historyFilter: HistoryFilterDefault) : LiveData<State>{
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(getAllHistoryBloodDonation(historyFilter))
            emit(State.Loading(false))
        }) { it }
    }

    /**
     * Same request and result mapping as getHistoryBloodDonation, but it sends a
     * HistoryFilterDefault and logs the branch taken under the checkallhistoryblood tag.
     */
    private suspend fun getAllHistoryBloodDonation(historyFilter: HistoryFilterDefault): State {
        return when (val result = call().postMethod(headerWithToken(), KeyRequest.GET_USER_HISTORY_BLOOD_DONATION,
            historyFilter, KeyRequest.GET_USER_HISTORY_BLOOD_DONATION.codeResponse
        )) {
            is ResultWrapper.Success -> {
                Log.d("checkallhistoryblood", "success")
                delay(300)
                State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                Log.d("checkallhistoryblood", "error")
                State.Error(result.message)
            }
            is ResultWrapper.ErrorBE -> {
                Log.d("checkallhistoryblood", "errorBE")
                State.Error(result.message)
            }
            else -> {
                Log.d("checkallhistoryblood", "errorelse")
                State.Error("")
            }
        }
    }


}
