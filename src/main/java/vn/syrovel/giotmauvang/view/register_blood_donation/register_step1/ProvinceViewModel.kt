/*
 * Fetches donation cities and tours for a given time through authenticated GET calls and hands
 * each result to the UI as LiveData of State. Each public method builds a coroutine liveData block
 * that emits Loading(true), the request outcome, then Loading(false), so observers receive those
 * three values in that order. The private helpers convert each ResultWrapper variant into a State.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step1

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper

class ProvinceViewModel(context: Context) : BaseViewModel() {
    fun getCity(currentTime: Long): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            // emit runs only after the suspend request returns, so Loading(false) follows the
            // result instead of arriving first.
            emit(getCityDonation(currentTime))
            emit(State.Loading(false))
        }) { it }
    }

    private suspend fun getCityDonation(time: Long): State {
        call().getMethod(
            headerWithToken(), KeyRequest.GET_CITY_DONATION, time, KeyRequest.GET_CITY_DONATION.codeResponse
        )
            .let { response ->
                return when (response) {
                    is ResultWrapper.Success -> {
                        State.Success(response.value)
                    }
                    is ResultWrapper.Error -> {
                        // Both this branch and ErrorBE become the same State.Error, so observers
                        // cannot tell the two failure kinds apart.
                        State.Error(response.message)
                    }
                    is ResultWrapper.ErrorBE -> {
                        State.Error(response.message)
                    }
                    else -> { State.Error("")}
                }
            }
    }

    fun getTourDonation(currentTime: Long, city: Int): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(getTour(currentTime, city))
            emit(State.Loading(false))
        }) { it }
    }

    /**
     * Time and city are joined into one "time/city" argument, so time 1000 and city 5 give
     * "1000/5".
     */
    private suspend fun getTour(time: Long, city: Int): State {
        call().getMethod(
            headerWithToken(), KeyRequest.GET_TOUR_DONATION, "$time/${city}", KeyRequest.GET_TOUR_DONATION.codeResponse
        )
            .let { response ->
                return when (response) {
                    is ResultWrapper.Success -> {
                        State.Success(response.value)
                    }
                    is ResultWrapper.Error -> {
                        State.Error(response.message)
                    }
                    is ResultWrapper.ErrorBE -> {
                        State.Error(response.message)
                    }
                    else -> { State.Error("")}
                }
            }
    }

}
