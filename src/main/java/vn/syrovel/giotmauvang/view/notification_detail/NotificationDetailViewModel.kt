/*
 * Backs a notification detail screen by fetching the notification, fetching the tour it points to,
 * deciding whether its event can still be shown, and sending a status update that marks the
 * notification deleted or read. The id is stored first through saveNotificationId, and the request
 * paths are built from notificationId and notificationDetail. Each request method returns a fresh
 * LiveData that emits Loading(true), then the result State, then Loading(false). Whichever of the
 * two set methods ran last decides the payload that callUpdateNotification sends.
 */
package vn.syrovel.giotmauvang.view.notification_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import java.util.Date
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.NotificationDetail
import vn.syrovel.giotmauvang.model.NotificationType
import vn.syrovel.giotmauvang.model.UpdateNotificationObject
import vn.syrovel.giotmauvang.model.UserNotificationStatus
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Times

class NotificationDetailViewModel: BaseViewModel() {
    var notificationId: String? = null
    /**
     * Null means the detail has not been loaded yet, which shouldGetNotificationDetail uses to
     * allow a fetch.
     */
    var notificationDetail: NotificationDetail? = null
    var events: Events? = null
    var updateNotificationObject: UpdateNotificationObject? = null
    var openByFragment: String? = null

    fun saveNotificationId(id: String?) {
        this.notificationId = id
    }

    /**
     * The liveData block runs once this LiveData is observed, and the map with { it } passes each
     * State through unchanged, so each call starts its own request.
     */
    fun getNotificationDetail_2() : LiveData<State> {
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(getNotification())
            emit(State.Loading(false))
        }) { it }
    }

    /**
     * Sends the token headers only when AuthService reports a login, and otherwise sends an empty
     * header map. Success, Error and ErrorBE results become the matching State, and any other
     * result becomes Error("NETWORK_ERROR").
     */
    private suspend fun getNotification() : State {

        val headers = if (AuthService.isLogin()) headerWithToken() else hashMapOf()
        val key = KeyRequest.GET_NOTIFICATION_DETAIL
        val code = KeyRequest.GET_NOTIFICATION_DETAIL.codeResponse

        return when (val response = call().getMethod(headers, key, "/$notificationId", code)) {
            is ResultWrapper.Success -> {
                State.Success(response.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                State.Error(response.message)
            }
            is ResultWrapper.ErrorBE -> {
                State.Error(response.message)
            }
            else -> {
                State.Error("NETWORK_ERROR")
            }
        }
    }

    fun shouldGetNotificationDetail(): Boolean {
        // True only when no detail is held yet and a non-blank id is available.
        return (notificationDetail == null && !notificationId.isNullOrBlank())
    }

    fun isEventType(type: Int?): Boolean = (type != null && type == NotificationType.EVENT.type)

    fun isItemTypeBloodDonation(itemType: Int?): Boolean {
        return (itemType != null && itemType == 1)  // 1 is BloodDonation
    }

    fun getTourDetail(): LiveData<State> {
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(callGetTourDetail())
            emit(State.Loading(false))
        }) { it }
    }

    /**
     * Sends no token headers, unlike the other two requests. The path takes its itemId from
     * notificationDetail, so the detail must be set before this runs.
     */
    private suspend fun callGetTourDetail(): State {
        val headers : HashMap<String, String> = hashMapOf()
        val key = KeyRequest.GET_TOUR_DETAIL
        val code = KeyRequest.GET_TOUR_DETAIL.codeResponse

        return when (val response = call().getMethod(headers, key, "/${notificationDetail?.itemId}", code)) {
            is ResultWrapper.Success -> {
                State.Success(response.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                State.Error(response.message)
            }
            is ResultWrapper.ErrorBE -> {
                State.Error(response.message)
            }
            else -> {
                State.Error("NETWORK_ERROR")
            }
        }
    }

    /**
     * Checks the conditions in order, logging and returning true at the first one that fails. A
     * null events, a local event (eventType 0), a past date or an inactive status each give true.
     * For example, a future donateDate with status 2 passes the date check but fails the status
     * check, so the result is true.
     */
    fun shouldShowNoEvent() : Boolean {
        events?.let {
            if (isLocalEvent()) {
                LogCat.d("local event")
                return true
            }

            if (!canRegisterBloodDonation(it.donateDate)) {
                LogCat.d("out date")
                return true
            }

            if (!isInActiveEvent(it.status)) {
                LogCat.d("event not active")
                return true
            }
        } ?: return true

        return false
    }

    private fun isLocalEvent(): Boolean = (events?.eventType != null && events?.eventType == 0)

    /**
     * donateDate is epoch milliseconds, because it is passed to Date(Long). A null date gives
     * false.
     */
    private fun canRegisterBloodDonation(donateDate: Long?): Boolean {
        if (donateDate != null) {
            if (Times.getDateDiff(Date(), Date(donateDate)) == 0L) return true  // same date
            if (Date(donateDate).after(Date())) return true  // valid date
        }
        return false
    }

    private fun isInActiveEvent(status: Int?): Boolean {
        // Only statuses 0 and 1 count as active, and null counts as inactive.
        return ((status != null && status == 0) || (status != null && status == 1))
    }

    /**
     * Does nothing when notificationId is null, so any payload set earlier stays in place.
     */
    fun setUpdateNotificationObject() {
        notificationId?.let {
            updateNotificationObject = UpdateNotificationObject(notificationIds = listOf(it), status =  UserNotificationStatus.DELETED.id)
        }
    }

    fun callUpdateNotification() : LiveData<State> {
        return Transformations.map(liveData<State> {
            emit(State.Loading(true))
            emit(updateNotification())
            emit(State.Loading(false))
        }) { it }
    }

    /**
     * Sends whatever payload was last set in updateNotificationObject, so
     * setUpdateNotificationObject or setUpdateNotificationObjectForRead should run first.
     */
    private suspend fun updateNotification(): State {
        val headers = if (AuthService.isLogin()) headerWithToken() else hashMapOf()
        val key = KeyRequest.NOTIFICATION_STATUS
        val code = KeyRequest.NOTIFICATION_STATUS.codeResponse

        return when (val response = call().putMethod(headers, key, updateNotificationObject, code)) {
            is ResultWrapper.Success -> {
                State.Success(response.value as BaseResponse)
            }
            is ResultWrapper.Error -> {
                State.Error(response.message)
            }
            is ResultWrapper.ErrorBE -> {
                State.Error(response.message)
            }
            else -> {
                State.Error("NETWORK_ERROR")
            }
        }
    }

    /**
     * Builds the same one-id payload as setUpdateNotificationObject, but with the READ status.
     */
    fun setUpdateNotificationObjectForRead() {
        notificationId?.let {
            updateNotificationObject = UpdateNotificationObject(notificationIds = listOf(it), status =  UserNotificationStatus.READ.id)
        }
    }

    fun saveOpenByFragment(openBy: String?) {
        // just save open by fragment one time, don't allow overwrite it
        if (openByFragment.isNullOrBlank()) openByFragment = openBy
    }
}
