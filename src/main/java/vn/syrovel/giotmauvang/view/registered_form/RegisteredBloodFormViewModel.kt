/*
 * Exposes the donation-contract fetch, two ways of cancelling a registration, and marking one
 * notification read, each as a LiveData stream for the screen to observe. Every public method
 * builds a liveData block that emits Loading(true), then the State from its private suspend
 * helper, then Loading(false), so observers see the result between the two loading flags. Each
 * helper sends its request through call() with a KeyRequest and that key's expected response code,
 * and turns the ResultWrapper into State.Success or State.Error. The two fields hold notification
 * context that the two Boolean checks read.
 */
package vn.syrovel.giotmauvang.view.registered_form

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.CancelRequest
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.QrUser
import vn.syrovel.giotmauvang.model.UpdateNotificationObject
import vn.syrovel.giotmauvang.model.UserNotificationStatus
import vn.syrovel.giotmauvang.util.LogCat

class RegisteredBloodFormViewModel : BaseViewModel() {

    /**
     * Read only by forceMarkAsRead; a non-blank value makes it return true.
     */
    var notificationId: String? = null
    /**
     * Only its notificationId matters, through shouldMarkNotificationAsRead.
     */
    var notification: Notification? = null

    /**
     * The map lambda returns each value unchanged, so observers get the liveData stream as is; the
     * block starts when the LiveData becomes active.
     */
    fun getContractRequestAction(): LiveData<State> = Transformations.map(liveData {
        emit(State.Loading(true))
        emit(getContractRequest())
        emit(State.Loading(false))
    }) { it }

    private suspend fun getContractRequest(): State {
        // Past 15 s the call is dropped and an error State is returned.
        return withTimeoutOrNull(15_000) {
            // Sends an empty body; any ResultWrapper other than Success, Error or ErrorBE becomes
            // an error with an empty message.
            when (val result = call().getMethod(
                headerWithToken(),
                KeyRequest.GET_CONTRACT_USER,
                "",
                KeyRequest.GET_CONTRACT_USER.codeResponse
            )) {
                is ResultWrapper.Success -> {
                    // Holds the success result for 300 ms, and this delay counts toward the 15 s
                    // limit.
                    delay(300)
                    State.Success(result.value)
                }
                is ResultWrapper.Error -> State.Error(result.message)
                is ResultWrapper.ErrorBE -> State.Error(result.message)
                else -> State.Error("")
            }
        } ?: State.Error("")

    }

    /**
     *  Bỏ đăng ký dành cho người dùng đăng nhập
     */
    fun cancelRegister(bloodContractId: String): LiveData<State> = Transformations.map(liveData {
        // Uses the token headers and sends only the contract id, wrapped in QrUser, to the cancel
        // endpoint.
        emit(State.Loading(true))
        emit(submitUser(bloodContractId))
        emit(State.Loading(false))
    }) {
        // Logs every emitted State, loading flags included, before passing it on unchanged.
        LogCat.d("$it")
        it
    }

    private suspend fun submitUser(bloodContractId: String): State {
        // A call that runs past 15 s yields State.Error with an empty message.
        return withTimeoutOrNull(15_000) {
            when (val result = call().deleteMethod(
                headerWithToken(),
                KeyRequest.CANCEL_REQUEST_BD,
                QrUser(bloodContractId),
                KeyRequest.CANCEL_REQUEST_BD.codeResponse
            )) {
                is ResultWrapper.Success -> {
                    State.Success(result.value)
                }
                is ResultWrapper.ErrorBE -> State.Error(result.message)
                is ResultWrapper.Error -> State.Error(result.message)
                else -> State.Error("")
            }
        } ?: State.Error("")
    }

    /**
     *  Bỏ đăng ký bằng CancelRequest
     */
    fun cancelRegisterPublic(cancelRequest: CancelRequest): LiveData<State> = Transformations.map(liveData {
        // The caller supplies the whole CancelRequest body, which goes to the public cancel key;
        // token headers are still attached.
        emit(State.Loading(true))
        emit(cancelRequest(cancelRequest))
        emit(State.Loading(false))
    }) {
        LogCat.d("$it")
        it
    }

    private suspend fun cancelRequest(request: CancelRequest): State {
        return withTimeoutOrNull(15_000) {
            when (val result = call().deleteMethod(
                headerWithToken(),
                KeyRequest.CANCEL_REQUEST_BD_PUBLIC,
                request,
                KeyRequest.CANCEL_REQUEST_BD_PUBLIC.codeResponse
            )) {
                is ResultWrapper.Success -> {
                    State.Success(result.value)
                }
                is ResultWrapper.ErrorBE -> State.Error(result.message)
                is ResultWrapper.Error -> State.Error(result.message)
                else -> State.Error("")
            }
        } ?: State.Error("")
    }

    /**
     * Cập nhật trạng thái thông báo
     */
    fun callUpdateSingleNotification(notificationId: String): LiveData<State> = Transformations.map(liveData {
        // Wraps the single id in a one-element list with status READ.
        emit(State.Loading(true))
        emit(
            updateSingleNotification(
                UpdateNotificationObject(
                    notificationIds = listOf(notificationId),
                    status = UserNotificationStatus.READ.id
                )
            )
        )
        emit(State.Loading(false))
    }) { it }

    private suspend fun updateSingleNotification(mUpdateNotificationObject: UpdateNotificationObject): State {
        // When not logged in, the request goes out with an empty header map instead of the token
        // headers.
        val headers: Map<String, String> =
            if (AuthService.isLogin()) headerWithToken()
            else HashMap<String, String>()
        // Runs with no timeout, and an unmatched result gives the message NETWORK_ERROR rather
        // than an empty one.
        return when (val result = call().putMethod(
            headers,
            KeyRequest.NOTIFICATION_STATUS,
            mUpdateNotificationObject,
            KeyRequest.NOTIFICATION_STATUS.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(result.value)
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("NETWORK_ERROR")
        }
    }

    fun shouldMarkNotificationAsRead(): Boolean {
        // Example: a null notification or an id of "  " gives false, and an id of "abc" gives
        // true.
        return !notification?.notificationId.isNullOrBlank()
    }

    fun forceMarkAsRead(): Boolean {
        // Checks only the field, whatever notification holds.
        return !notificationId.isNullOrBlank()
    }
}
