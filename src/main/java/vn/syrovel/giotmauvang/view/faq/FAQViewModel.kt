/*
 * Fetches the FAQ list from the backend and exposes it as a LiveData of State. getFAQQuestion
 * wraps a single request between Loading(true) and Loading(false). getQuestion turns the
 * ResultWrapper outcome into Success or Error.
 */
package vn.syrovel.giotmauvang.view.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper

class FAQViewModel : BaseViewModel()  {

    /**
     * Each call builds a new liveData block and starts a new request. The map with { it } passes
     * every State through unchanged.
     */
    fun getFAQQuestion(): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getQuestion())
        emit(State.Loading(false))
    }) { it }

    private suspend fun getQuestion(): State {
        // If the call has not finished within 15000 ms, withTimeoutOrNull returns null and the
        // elvis below turns that into State.Error with an empty message.
        return withTimeoutOrNull(15000) {
            when (val response = call().getMethod(
                headerWithToken(),
                KeyRequest.GET_FAQ,
                "", ""
            )) {
                is ResultWrapper.Success -> {
                    delay(300)
                    State.Success(response.value)
                }
                is ResultWrapper.Error -> {
                    State.Error(response.message)
                }
                is ResultWrapper.ErrorBE -> {
                    State.Error(response.message)
                }
                else -> {
                    State.Error("")
                }
            }
        } ?: State.Error("")
    }
}
