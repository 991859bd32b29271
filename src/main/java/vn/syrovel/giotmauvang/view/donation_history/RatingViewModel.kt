/*
 * Fetches a user's rating for a donation, posts a new rating and loads the detail of a donation
 * result. Each of these three requests is exposed as a LiveData that emits Loading(true), then a
 * Success or Error, then Loading(false). Each request goes through BaseViewModel's call() with a
 * token header and maps the ResultWrapper outcome to a State. The two visibility checks make no
 * request and depend only on donationHistoryBlood, which the caller must set first.
 */
package vn.syrovel.giotmauvang.view.donation_history

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.model.UserRating

class RatingViewModel(context: Context) : BaseViewModel() {
    /**
     * Stays null until assigned from outside; while it is null, both visibility checks return
     * false.
     */
    var donationHistoryBlood: DonationHistoryBlood? = null
    fun getDonationHistoryRating(userId: String, donateId: String): LiveData<State> {
        // The liveData block starts once the result is observed, and the map passes each State
        // through unchanged.
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(getRating(userId, donateId))
            emit(State.Loading(false))
        }) {
            return@map it
        }
    }

    private suspend fun getRating(userId: String, donateId: String): State {
        // The path becomes "/userId/donateId". Any result other than Success, Error or ErrorBE
        // gives an Error with an empty message.
        return when (val result = call().getMethod(
            headerWithToken(),
            KeyRequest.GET_USER_RATING,
            "/$userId/$donateId",
            KeyRequest.GET_USER_RATING.codeResponse,
        )) {
            is ResultWrapper.Success -> {
                State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("")
        }
    }


    fun ratingDonationUser(userRating: UserRating): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(ratingDonation(userRating))
            emit(State.Loading(false))
        }) {
            return@map it
        }
    }

    private suspend fun ratingDonation(userRating: UserRating): State {
        // Sends userRating as the request body. Here the fallback message is "error" rather than
        // empty.
        return when (val result = call().postMethod(
            headerWithToken(),
            KeyRequest.USER_RATING,
            userRating,
            KeyRequest.USER_RATING.codeResponse,
        )) {
            is ResultWrapper.Success -> {
                State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("error")
        }
    }

    fun getResultDetail(id: String): LiveData<State> {
        return Transformations.map(liveData {
            emit(State.Loading(true))
            emit(callGetResultDetail(id))
            emit(State.Loading(false))
        }) { return@map it }
    }

    private suspend fun callGetResultDetail(id: String): State {
        // The id is appended to the request path as "/id".
        return when (val result = call().getMethod(
            headerWithToken(),
            KeyRequest.GET_HISTORY_BD_DETAIL,
            "/$id",
            KeyRequest.GET_HISTORY_BD_DETAIL.codeResponse,
        )) {
            is ResultWrapper.Success -> {
                State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("")
        }
    }

    fun shouldShowExamineResult(): Boolean {
        // True only when a history is set and its status equals DONE's status value.
        return donationHistoryBlood != null
                && donationHistoryBlood?.status == DonationStatus.DONE.status
    }

    fun shouldShowHaveResult(): Boolean {
        // Also requires hasTestResult to be exactly true, so a null value counts as false.
        return shouldShowExamineResult()
                && donationHistoryBlood?.hasTestResult == true
    }
}
