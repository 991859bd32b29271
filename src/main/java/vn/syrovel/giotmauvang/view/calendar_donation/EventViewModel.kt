/*
 * Fetches the active events in two forms and tracks which bottom-navigation tab is selected.
 * getActiveEventUser builds a LiveData that emits a loading flag, the request's State, then a
 * cleared loading flag. getEvent instead launches on viewModelScope() and posts Lce values,
 * decoding the response into Events. Both send the same GET_ACTIVE_EVENTS request with its
 * expected response code. The tab methods share currentTab, which starts at
 * BottomNavigation.FIRST.
 */
package vn.syrovel.giotmauvang.view.calendar_donation

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.launch
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.dj.mvi.Lce
import vn.syrovel.giotmauvang.dj.mvi.Result
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.util.JSON

class EventViewModel(context: Context) : BaseViewModel(){
    private var currentTab: Int = BottomNavigation.FIRST

    fun getActiveEventUser (): LiveData<State> {
        val observableData = liveData<State> {
            // Observers receive Loading(true), then the result, then Loading(false), so the result
            // arrives while loading is still shown.
            State.Loading(true).also { emit(it) }
            val result = getActiveEvent()
            emit(result)
            emit(State.Loading(false))
        }
        return Transformations.map(observableData) { it }
    }

    /**
     * A null message from Error becomes an empty string, and any other ResultWrapper case also
     * gives State.Error("").
     */
    private suspend fun getActiveEvent(): State {
        return when (val result = call().getMethod(
                headerWithToken(), KeyRequest.GET_ACTIVE_EVENTS, "", codeRequired = KeyRequest.GET_ACTIVE_EVENTS.codeResponse)) {
            is ResultWrapper.Success -> {
                State.Success(result.value as BaseResponse)}
            is ResultWrapper.Error -> State.Error(result.message ?: "")
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("")
        }
    }

    /**
     * Each call makes a new LiveData and a new request, so callers must observe the instance that
     * is returned.
     */
    fun getEvent(): MutableLiveData<Lce<Result.EventResult>>{
        val data: MutableLiveData<Lce<Result.EventResult>> = MutableLiveData()

        data.postValue(Lce.Loading(true))

        viewModelScope().launch {
            when (val result = call().getMethod(
                headerWithToken(),KeyRequest.GET_ACTIVE_EVENTS, "", codeRequired = KeyRequest.GET_ACTIVE_EVENTS.codeResponse)) {
                is ResultWrapper.Success -> {
                    // The response's data() is decoded as an Array of Events into a list, with an
                    // empty message.
                    data.postValue(Lce.Success(Result.EventResult(JSON.decodeToList((result.value as BaseResponse).data(),Array<Events>::class.java),"")))
                }
                is ResultWrapper.Error -> {
                    data.postValue(Lce.Error(Result.EventResult(null, result.message)))
                }
                is ResultWrapper.ErrorBE -> {
                    data.postValue(Lce.Error(Result.EventResult(null, result.message)))
                }
                else -> {
                    // Unknown outcomes post an error with both the list and the message null.
                    data.postValue(Lce.Error(Result.EventResult(null, null)))
                }
            }
        }
        return data
    }

    /**
     * Only compares and leaves currentTab unchanged, so callers must call setCurrentTab
     * afterwards.
     */
    fun shouldChangeTab(type: Int): Boolean {
        return type != currentTab
    }

    fun getCurrentTab () : Int {
        return currentTab
    }

    fun setCurrentTab(type: Int) {
        currentTab = type
    }
}
