/*
 * Submits a user's rating of a donation and exposes the outcome as LiveData. ratingDonationUser
 * emits Loading(true), then the State from ratingDonation's authenticated POST to USER_RATING,
 * then Loading(false).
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
import vn.syrovel.giotmauvang.model.UserRating

class OldRatingViewModel(context: Context) : BaseViewModel() {
    fun ratingDonationUser(userRating: UserRating): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        val data = ratingDonation(userRating)
        emit(data)

        emit(State.Loading(false))
    }) {
        it
    }

    /**
     * The expected response code comes from KeyRequest.USER_RATING.codeResponse. Unlike
     * ExchangeBloodViewModel, a backend ErrorBE here also gives an empty error message, so only
     * Success carries anything from the response.
     */
    private suspend fun ratingDonation(userRating: UserRating): State = when (val result = call().postMethod(
        headerWithToken(),
        KeyRequest.USER_RATING, userRating,
        KeyRequest.USER_RATING.codeResponse
    )) {
        is ResultWrapper.Error -> State.Error("")
        is ResultWrapper.ErrorBE -> State.Error("")
        is ResultWrapper.Success -> State.Success(result.value)
        else -> State.Error("")
    }

}
