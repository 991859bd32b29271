/*
 * Exposes three user-side server requests to the UI as LiveData<State> streams. Each public method
 * wraps a private suspend function that gets a service from call(), sends the request with
 * headerWithToken() and a KeyRequest, and turns the ResultWrapper into a State. A success is cast
 * to BaseResponse. Every stream emits Loading(true), then the result, then Loading(false).
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.Filter
import vn.syrovel.giotmauvang.model.FilterByUnit

class RegisterUserProfileViewModel(context: Context): BaseViewModel() {

    /**
     * Each call builds a new LiveData whose block runs once it has an active observer, so calling
     * this again sends another request. The identity map passes every value through unchanged.
     */
    fun getCalendarForUser(calendar: Long): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getCalendar(calendar))
        emit(State.Loading(false))
    }) { it }

    /**
     * Sends calendar as the value of a GET_CALENDAR_BY_USER getMethod request, checked against
     * that key's codeResponse.
     */
    private suspend fun getCalendar(calendar: Long): State {
        val service = call()
        return when (val result = service.getMethod(
            headerWithToken(),
            KeyRequest.GET_CALENDAR_BY_USER,
            calendar,
            KeyRequest.GET_CALENDAR_BY_USER.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(result.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> {
                // Backend errors and other errors both become State.Error carrying the wrapper's
                // message, so observers cannot tell them apart.
                State.Error(result.message)
            }
            else -> State.Error("")
        }
    }


    fun getTourByRangeForUser(filter: Filter): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getTourByRange(filter))
        emit(State.Loading(false))
    }) { it }

    /**
     * Posts filter as the request body under GET_TOUR__BY_RANGE_FOR_USER.
     */
    private suspend fun getTourByRange(filter: Filter): State {
        val service = call()
        return when (val result = service.postMethod(
            headerWithToken(),
            KeyRequest.GET_TOUR__BY_RANGE_FOR_USER,
            filter,
            KeyRequest.GET_TOUR__BY_RANGE_FOR_USER.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(result.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }
            else -> State.Error("")
        }
    }

    /**
     * Emits the same loading, result, loading sequence as the two methods above.
     */
    fun filterTourByUnit(filterByUnit: FilterByUnit): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(filterTour(filterByUnit))
        emit(State.Loading(false))
    }) { it }

    /**
     * Uses the same GET_TOUR__BY_RANGE_FOR_USER key and response code as getTourByRange, so only
     * the posted body differs.
     */
    private suspend fun filterTour(filterByUnit: FilterByUnit): State {
        val service = call()
        return when (val result = service.postMethod(
            headerWithToken(),
            KeyRequest.GET_TOUR__BY_RANGE_FOR_USER,
            filterByUnit,
            KeyRequest.GET_TOUR__BY_RANGE_FOR_USER.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(result.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }
            else -> State.Error("")
        }
    }
}
