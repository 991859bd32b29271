/*
 * Keeps QR expiry and gift state for a screen and loads one blood donation history record by id.
 * getBDHistoryDetail emits Loading(true), then the request outcome, then Loading(false) through a
 * LiveData. isExchangeSuccess lets the screen recognize a gift push message. The fields are plain
 * mutable state that the screen reads and writes.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.google.firebase.messaging.RemoteMessage
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.model.NotificationItemType

class RedeemQRViewModel : BaseViewModel() {

    /**
     * Null means expiry is not known yet, and isQRExpired treats null the same as false.
     */
    var isExpired: Boolean? = null
    var isReceive: Boolean = true
    fun isQRExpired(): Boolean = isExpired == true


    var giftExchange: GiftExchange? = null
    /**
     * Returns true until a GiftExchange has been stored, so the screen can set it only once.
     */
    fun shouldSetGiftExchange(): Boolean = giftExchange == null



    fun getBDHistoryDetail(bloodContractId: String): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(callGetHistoryDetail(bloodContractId))
        emit(State.Loading(false))
    })
    { it }

    /**
     * Sends the GET_BD_HISTORY_DETAIL request with the id appended as a path segment and maps the
     * result to a State. Both error wrappers pass their message through, and any other result
     * becomes NETWORK_ERROR.
     */
    private suspend fun callGetHistoryDetail(bloodContractId: String): State =
        when (val result = call().getMethod(
            headerWithToken(),
            KeyRequest.GET_BD_HISTORY_DETAIL,
            "/$bloodContractId",
            KeyRequest.GET_BD_HISTORY_DETAIL.codeResponse
        )) {
            is ResultWrapper.Success ->
                State.Success(result.value as BaseResponse)

            is ResultWrapper.Error ->
                State.Error(result.message)

            is ResultWrapper.ErrorBE ->
                State.Error(result.message)

            else -> {
                State.Error("NETWORK_ERROR")
            }
        }


    /**
     * True only when the push data has an itemType equal to the GIFT type in string form. A
     * missing key gives false.
     */
    fun isExchangeSuccess(remoteMessage: RemoteMessage): Boolean {
        return remoteMessage.data.containsKey("itemType") &&
               remoteMessage.data["itemType"] == NotificationItemType.GIFT.type.toString()
    }

}
