/*
 * Holds the entered blood bag id and the decoded gift, and sends the gift-exchange request.
 * requestGiftExchange returns LiveData that emits Loading(true), the request's State and then
 * Loading(false). The request adds a token header only for logged-in users and turns the network
 * result into a State. mapErrorMessage converts an error text into a Vietnamese or English
 * message.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.model.NetworkResponse
import vn.syrovel.giotmauvang.model.RequestGiftExchange

class RedeemGiftViewModel : BaseViewModel() {
    var bloodBagId : String? = null
    var requestGiftExchange : RequestGiftExchange? = null
    var giftExchange : GiftExchange? = null

    /**
     * The liveData block runs when the LiveData is observed, and the identity map passes each
     * State through unchanged.
     */
    fun requestGiftExchange(): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(callRequestGiftExchange())
        emit(State.Loading(false))
    }) { it }

    private suspend fun callRequestGiftExchange() : State {
        val call = call()

        // A logged-in user's request carries the token headers; otherwise an empty header map is
        // sent.
        val headers = if (AuthService.isLogin()) {
            headerWithToken()
        } else {
            hashMapOf()
        }

        // The request body is built from bloodBagId as it is at call time, so edits made while the
        // request is running are not sent.
        val result = call.postMethod(
            headers,
            KeyRequest.REQUEST_GIFT_EXCHANGE,
            RequestGiftExchange(bloodBagId = bloodBagId),
            KeyRequest.REQUEST_GIFT_EXCHANGE.codeResponse
        )
        // Error and ErrorBE both become State.Error with their message, and any other result
        // becomes "NETWORK_ERROR", which the fragment then maps to a message.
        return when (result) {
            is ResultWrapper.Success -> {
                State.Success(result.value)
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

    /**
     * Looks up the NetworkResponse for the error text and returns its Vietnamese or English
     * message; a null result makes the fragment show its generic error.
     */
    fun mapErrorMessage(s: String, isVietnamese: Boolean): String? {
        val networkResponse = NetworkResponse.find(s)

        return if (isVietnamese) {
            networkResponse.vnMessage
        } else {
            networkResponse.engMessage
        }
    }

}
