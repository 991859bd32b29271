/*
 * Holds the receive-or-pass screen's state and runs its two requests. Each public request method
 * builds a liveData block that emits Loading(true), then the result of one suspend call, then
 * Loading(false), so observers see those three states in that order. The private helpers send the
 * request through call() with token headers and a KeyRequest, then turn the ResultWrapper into a
 * State. The identity lambda given to Transformations.map passes each value through unchanged.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData

import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.model.PutExchangeGiftBody

class ReceiveOrPassViewModel : BaseViewModel() {
    //true = receive, false = pass
    var isReceive = true
    /**
     * Stays null until set from outside, and shouldSetGiftExchange reports true while it is null.
     */
    var giftExchange: GiftExchange? = null
    /**
     * Sent as the second argument of PutExchangeGiftBody in every cede request.
     */
    val giftExchangeTypeToCede = 0
    fun shouldSetGiftExchange(): Boolean = (giftExchange == null)

    fun getBDHistoryDetail (bloodContractId: String): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))

        emit(callGetHistoryDetail(bloodContractId))

        emit(State.Loading(false))
    })
    { it }

    /**
     * The contract id is appended as a path suffix: for example, id 42 becomes "/42".
     */
    private suspend fun callGetHistoryDetail (bloodContractId: String): State {
        val result = call().getMethod(
            headerWithToken(),
            KeyRequest.GET_BD_HISTORY_DETAIL,
            "/$bloodContractId",
            KeyRequest.GET_BD_HISTORY_DETAIL.codeResponse
        )

        return when (result) {
            is ResultWrapper.Success -> {
                State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                State.Error(result.message)
            }

            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }
            else -> {
                // Any ResultWrapper case other than Success, Error and ErrorBE becomes the fixed
                // NETWORK_ERROR message.
                State.Error("NETWORK_ERROR")
            }
        }
    }

    /**
     * Each call returns a new LiveData whose block sends the PUT once it has an active observer.
     */
    fun cedeGift (refKey: String): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))

        emit(putExchangeGift(refKey))

        emit(State.Loading(false))
    })
    { it }

    private suspend fun putExchangeGift (refKey: String): State {
        val result = call().putMethod(
            headerWithToken(),
            KeyRequest.CEDE_GIFT,
            PutExchangeGiftBody(refKey, giftExchangeTypeToCede),
            KeyRequest.CEDE_GIFT.codeResponse
        )

        return when (result) {
            is ResultWrapper.Success -> {
                State.Success(result.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                State.Error(result.message)
            }

            is ResultWrapper.ErrorBE -> {
                State.Error(result.message)
            }
            else -> {
                State.Error("NETWORK_ERROR")
            }
        }
    }
}
