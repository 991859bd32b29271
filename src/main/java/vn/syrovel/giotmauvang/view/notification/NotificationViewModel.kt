/*
 * Holds the state of a notification screen that pages through server notifications under several
 * filters and lets the user read, select, mark and delete them. Each filter has its own flat list
 * in listNotificationHandler and its own date-grouped list in listMultiDateHandler, and both are
 * picked by indexing with currentFilterType, so every list helper follows whatever filter was last
 * saved. A fetch is prepared by building the getNotification body, for the first page, the next
 * page or a refresh. Then notificationUser runs the request, and the caller adds the results with
 * handleAddNotification or handleAddRefreshNotification and regroups them by date. Read and delete
 * requests work the same way: a changeObject method fills updateNotificationObject before
 * callUpdateNotification sends it, and the local lists are then adjusted to match.
 */
package vn.syrovel.giotmauvang.view.notification

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel
import vn.syrovel.giotmauvang.custom.picker.HorizontalPickerModel
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.KeyRequest
import vn.syrovel.giotmauvang.dj.setup_retrofit.ResultWrapper
import vn.syrovel.giotmauvang.model.GetNotification
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.NotificationByDate
import vn.syrovel.giotmauvang.model.NotificationItemType
import vn.syrovel.giotmauvang.model.NotificationResponse
import vn.syrovel.giotmauvang.model.NotificationType
import vn.syrovel.giotmauvang.model.UpdateNotificationObject
import vn.syrovel.giotmauvang.model.UserNotificationStatus
import vn.syrovel.giotmauvang.util.Times

class NotificationViewModel(context: Context) : BaseViewModel() {

    /**
     * Page size sent in every request body; shouldLoadMoreNotification also uses it to tell
     * whether the last page came back full.
     */
    val limit = 10

    /** UI LIVE DATA*/
    private val _isMailBox = MutableLiveData<Boolean>()

    private val _isSelectionMode = MutableLiveData<Boolean>()

    private val _isLoadingMore = MutableLiveData<Boolean>()

    private val _numberOfUnreadNotification = MutableLiveData<Int>()

    private val _numberOfSelectedNotification = MutableLiveData<Int>()

    val isMailBox: LiveData<Boolean>
        get() = _isMailBox

    val isSelectionMode: LiveData<Boolean>
        get() = _isSelectionMode

    val isLoadingMore: LiveData<Boolean>
        get() = _isLoadingMore

    val numberOfUnreadNotification: LiveData<Int>
        get() = _numberOfUnreadNotification

    val numberOfSelectedNotification: LiveData<Int>
        get() = _numberOfSelectedNotification

    /**
     * Reads the current value, so a setIsLoadingMore call just before may not show yet, because
     * postValue delivers on the main thread later.
     */
    fun isLoadingMoreActive(): Boolean {
        return isLoadingMore.value == true
    }

    fun setIsMailBox(isEnable: Boolean) {
        _isMailBox.value = isEnable
    }

    fun setIsLoadingMore(isLoading: Boolean) {
        _isLoadingMore.postValue(isLoading)
    }

    fun setIsSelectionMode(isSelectionMode: Boolean) {
        _isSelectionMode.value = isSelectionMode
    }

    fun setNumberOfUnreadNotification(numberOfUnreadNotifications: Int) {
        _numberOfUnreadNotification.postValue(numberOfUnreadNotifications)
    }

    fun setNumberOfSelectedNotification(numberOfSelectedNotification: Int) {
        _numberOfSelectedNotification.postValue(numberOfSelectedNotification)
    }

    /**
     * The getter builds a new liveData block on every access, so each observer of this property
     * starts its own request; it emits Loading(true), then the result, then Loading(false). The
     * identity map leaves the values unchanged.
     */
    val notificationUser: LiveData<State> get() = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(getNotification())
        emit(State.Loading(false))
    }) { it }

    /**
     * Sends the current getNotification body, with token headers only when logged in. Any result
     * that is not Success, Error or ErrorBE becomes Error("NETWORK_ERROR").
     */
    private suspend fun getNotification(): State {
        val service = call()
        val map: Map<String, String> =
            if (AuthService.isLogin()) headerWithToken() else HashMap()
        return when (val result = service.postMethod(map,
            KeyRequest.GET_NOTIFICATION,
            getNotification,
            KeyRequest.GET_NOTIFICATION.codeResponse)) {
            is ResultWrapper.Success -> State.Success(result.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("NETWORK_ERROR")
        }
    }

    /**
     * Rebuilds the date-grouped list of the current filter from listNotification, the ALL list,
     * rather than from the filter's own server-filtered list.
     */
    fun filterListNotification() {
        when (currentFilterType) {
            FilterNotification.ALL.type -> {
                filterNotificationTypeAll()
            }
            FilterNotification.UNREAD.type -> {
                filterNotificationTypeUnRead()
            }
            else -> {
                filterNotificationOthersType()
            }
        }
    }

    /**
     * groupBy keeps the order in which each day first appears and does not sort, so the groups
     * follow the order of the input list. The result replaces the contents of the current filter's
     * grouped list in place, so any adapter holding that list sees the change.
     */
    private fun mapListNotificationToGroupDateNotification(currentList: MutableList<Notification>) {
        val grouped = currentList.groupBy { notification ->
            Times.format(notification.createdAt, "dd/MM/yyyy")
        }.map {
            NotificationByDate(it.key, it.value)
        }
        getCurrentMultiDateList().clear()
        getCurrentMultiDateList().addAll(grouped)
    }

    private fun filterNotificationTypeUnRead() {
        mapListNotificationToGroupDateNotification(listNotification.filter {
            isUnRead(it.status)
        }.toMutableList())
    }

    private fun isUnRead(status: Int?): Boolean {
        return status == UserNotificationStatus.UNREAD.id
    }

    fun filterNotificationOthersType() {
        getNotificationType()?.let { type ->
            mapListNotificationToGroupDateNotification(listNotification.filter {
                it.type == type
            }.toMutableList())
        }
    }

    /**
     * Turns a filter value of 2, 3 or 4 into a notification type of 0, 1 or 2, for example a
     * filter of 3 gives type 1. Any other filter gives null, and then filterNotificationOthersType
     * leaves the grouped list as it is.
     */
    private fun getNotificationType(): Int? {
        return when (currentFilterType - 2) {
            in 0..2 -> {
                currentFilterType - 2
            }
            else -> null
        }
    }

    fun filterNotificationTypeAll() {
        mapListNotificationToGroupDateNotification(listNotification)
    }


    /** PROPERTY*/
    var isVietnamese: Boolean? = null

    var listNotification: MutableList<Notification> = ArrayList()

    var listNotificationUnread: MutableList<Notification> = ArrayList()

    var listNotificationRemind: MutableList<Notification> = ArrayList()

    var listNotificationEvent: MutableList<Notification> = ArrayList()

    var listNotificationNews: MutableList<Notification> = ArrayList()

    /**
     * Index i must line up with filter type i, because getCurrentListNotification reads this list
     * at currentFilterType. It holds the list objects present at construction, so assigning a new
     * list to one of the properties above would not change what the handler returns.
     */
    var listNotificationHandler: List<MutableList<Notification>> = listOf(
        listNotification,
        listNotificationUnread,
        listNotificationRemind,
        listNotificationEvent,
        listNotificationNews
    )

    /**
     * Shared by all filters; it is not cleared when the filter changes.
     */
    var listSelectedNotification: MutableList<Notification> = ArrayList()

    var notificationResponse: NotificationResponse? = null

    var listNotificationMultiDate: MutableList<NotificationByDate> = ArrayList()

    var listNotificationUnreadMultiDate: MutableList<NotificationByDate> = ArrayList()

    var listNotificationRemindMultiDate: MutableList<NotificationByDate> = ArrayList()

    var listNotificationEventMultiDate: MutableList<NotificationByDate> = ArrayList()

    var listNotificationNewsMultiDate: MutableList<NotificationByDate> = ArrayList()

    var listNotificationToDelete: MutableList<Notification> = ArrayList()

    /**
     * Same layout as listNotificationHandler: index i holds the date groups built from flat list
     * i.
     */
    var listMultiDateHandler: List<MutableList<NotificationByDate>> = listOf(
        listNotificationMultiDate,
        listNotificationUnreadMultiDate,
        listNotificationRemindMultiDate,
        listNotificationEventMultiDate,
        listNotificationNewsMultiDate
    )

    /**
     * While set, notifications added by paging or by refresh are also put into the selection.
     */
    var isSelectedAll: Boolean = false

    var updateNotificationObject: UpdateNotificationObject? = null

    /**
     * Request body for fetching notifications, newest first. from is the offset, and it is
     * rewritten by shouldLoadMoreNotification and by the setGet methods before each request.
     */
    var getNotification = GetNotification(
        from = 0,
        limit = limit,
        order = "createdAt",
        by = "desc"
    )

    /**
     * Used both as an index into the handler lists and as a value compared with the
     * FilterNotification types.
     */
    var currentFilterType = FilterNotification.ALL.type

    var listHorizontalPickerModel: MutableList<HorizontalPickerModel> = ArrayList()

    var listLocalNotification: MutableSet<Notification> = LinkedHashSet()

    var isShouldReloadView: Boolean = false

    /**
     * Runs after all property initializers. The loading-more, unread-count and selected-count
     * values are posted, so they appear only after the main thread handles them.
     */
    init {
        setIsMailBox(true)
        setNumberOfUnreadNotification(0)
        setIsSelectionMode(false)
        setNumberOfSelectedNotification(0)
        setIsLoadingMore(false)
    }

    fun saveCurrentFilter(type: Int) {
        currentFilterType = type
    }

    val isSelectMode: Boolean
        get() = isSelectionMode.value == true

    fun deleteSingleNotificationInList(notification: Notification) {
        getCurrentListNotification().remove(notification)
    }

    /**
     * Sends whatever updateNotificationObject holds at the time, so a changeObject method or
     * listNotificationToDelete must fill it first.
     */
    fun callUpdateNotification(): LiveData<State> = Transformations.map(liveData<State> {
        emit(State.Loading(true))
        emit(updateNotification())
        emit(State.Loading(false))
    }) { it }

    private suspend fun updateNotification(): State {
        val service = call()
        val map: Map<String, String> =
            if (AuthService.isLogin()) headerWithToken() else HashMap()
        return when (val result = service.putMethod(
            map,
            KeyRequest.NOTIFICATION_STATUS,
            updateNotificationObject,
            KeyRequest.NOTIFICATION_STATUS.codeResponse
        )) {
            is ResultWrapper.Success -> State.Success(result.value as BaseResponse)
            is ResultWrapper.Error -> State.Error(result.message)
            is ResultWrapper.ErrorBE -> State.Error(result.message)
            else -> State.Error("NETWORK_ERROR")
        }
    }

    /**
     * Builds a DELETED status request for just this one notification. The non-local return means
     * that if the notification has no id, the method returns before the object is built and the
     * previous request body stays in place.
     */
    fun listNotificationToDelete(notification: Notification) {
        listNotificationToDelete.clear()
        listNotificationToDelete.add(notification)
        val list = ArrayList<String>()
        listNotificationToDelete.forEach { notification ->
            notification.notificationId?.let { list.add(it) } ?: return
        }
        updateNotificationObject = UpdateNotificationObject(list,
            UserNotificationStatus.DELETED.id)
    }

    /**
     * A page size that is not a multiple of limit means the last page came back short, so paging
     * stops; for example 23 items gives 23 % 10 = 3, so it returns false. With 20 items the next
     * request starts from offset 20. An empty list also counts as a multiple, so it returns true
     * with from = 0.
     */
    fun shouldLoadMoreNotification(): Boolean {
        return if (getCurrentListNotification().size % limit != 0) {
            setIsLoadingMore(false)
            false
        } else {
            getNotification.from = getCurrentListNotification().size
            true
        }
    }

    fun handleAddNotification(list: List<Notification>) {
        getCurrentListNotification().addAll(list)
        if (isSelectedAll) addListToListNotificationSelected(list)
    }

    private fun addListToListNotificationSelected(listNotification: List<Notification>) {
        listSelectedNotification.addAll(listNotification)
    }

    /**
     * If currentFilterType is out of range, a fresh empty list is returned that is not stored, so
     * anything added to it is lost.
     */
    fun getCurrentListNotification(): MutableList<Notification> {
        return try {
            listNotificationHandler[currentFilterType]
        } catch (e: Exception) {
            mutableListOf<Notification>()
        }
    }

    /**
     * True when the current filter has no date groups yet, meaning nothing has been loaded or
     * grouped for it.
     */
    fun shouldGetInitNotification(): Boolean {
        return getCurrentMultiDateList().isEmpty()
    }

    fun getCurrentMultiDateList(): MutableList<NotificationByDate> {
        return try {
            listMultiDateHandler[currentFilterType]
        } catch (e: Exception) {
            mutableListOf<NotificationByDate>()
        }
    }

    fun addNotificationToListSelected(notification: Notification) {
        listSelectedNotification.add(notification)
    }

    fun removeNotificationToListSelected(notification: Notification) {
        listSelectedNotification.remove(notification)
    }

    fun clearListSelected() {
        listSelectedNotification.clear()
    }

    fun changeObjectToMarkSingleNotificationAsRead(notificationId: String) {
        updateNotificationObject = UpdateNotificationObject(listOf(notificationId),
            UserNotificationStatus.READ.id)
    }

    /**
     * A notification without an id ends the method at once, through the non-local return, and
     * leaves updateNotificationObject unchanged.
     */
    fun changeObjectToMarkAsReadListNotification() {
        val list = ArrayList<String>()
        listSelectedNotification.forEach { notification ->
            notification.notificationId?.let { list.add(it) } ?: return
        }
        updateNotificationObject =
            UpdateNotificationObject(list, UserNotificationStatus.READ.id)
    }

    fun changeObjectToDeleteListNotification() {
        val list = ArrayList<String>()
        listSelectedNotification.forEach { notification ->
            notification.notificationId?.let { list.add(it) } ?: return
        }
        updateNotificationObject =
            UpdateNotificationObject(list, UserNotificationStatus.DELETED.id)
    }

    /**
     * Under the unread filter the selected items are removed, since they no longer match the
     * filter; otherwise their status is set to READ in place. An item that is not found ends the
     * whole method, so any later selected items are left unchanged.
     */
    fun handleMarkListNotificationAsRead() {
        if (isUnreadNotificationType()) {
            removeDeletedElementInList()
        } else {
            listSelectedNotification.forEach { notification ->
                val index = getCurrentListNotification().indexOf(notification)
                if (index == -1) return

                getCurrentListNotification()[index].status = UserNotificationStatus.READ.id
            }
        }
    }

    fun removeDeletedElementInList() {
        listSelectedNotification.forEach { notification ->
            getCurrentListNotification().remove(notification)
        }
    }

    /**
     * Scans the current filter's list only, so an id that is held only under another filter gives
     * null.
     */
    fun getNotificationById(id: String): Notification? {
        getCurrentListNotification().forEach { it ->
            if (it.notificationId == id) return it
        }
        return null
    }

    /**
     * Same rule as the list version: under the unread filter the item leaves the list, otherwise
     * it is flagged READ. An item that is not in the list is ignored.
     */
    fun markNotificationAsRead(it: Notification) {
        if (isUnreadNotificationType()) {
            deleteSingleNotificationInList(it)
        } else {
            val index = getCurrentListNotification().indexOf(it)
            if (index == -1) return

            getCurrentListNotification()[index].status = UserNotificationStatus.READ.id
        }
    }

    fun getInitNotification() {
        setGetInitNotificationBody()
    }

    /**
     * The offset is the size of that filter's own list, so the request continues after what is
     * already loaded; for example 10 reminders loaded gives from = 10. An unknown filter leaves
     * the body unchanged.
     */
    fun setGetInitNotificationBody() {
        when (currentFilterType) {
            FilterNotification.ALL.type -> {
                getNotification = GetNotification(
                    from = listNotification.size,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                )
            }
            FilterNotification.UNREAD.type -> {
                getNotification = GetNotification(
                    from = listNotificationUnread.size,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    status = UserNotificationStatus.UNREAD.id,
                )
            }
            FilterNotification.REMINDER.type -> {
                getNotification = GetNotification(
                    from = listNotificationRemind.size,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    type = NotificationType.REMINDER.type,
                )
            }
            FilterNotification.EVENT.type -> {
                getNotification = GetNotification(
                    from = listNotificationEvent.size,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    type = NotificationType.EVENT.type,
                )
            }
            FilterNotification.NEWS.type -> {
                getNotification = GetNotification(
                    from = listNotificationNews.size,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    type = NotificationType.NEWS.type,
                )
            }
        }
    }

    /**
     * Sorting newest first before grouping makes the groups come out in descending date order. A
     * list of zero or one item is already ordered.
     */
    fun mapNotificationToMultiDateNotification() {

        val currentList = getCurrentListNotification()
        if (currentList.size > 1) {
            currentList.sortByDescending {
                it.createdAt
            }
        }

        val listOfGroup = currentList.groupBy { notification ->
            Times.format(notification.createdAt, "dd/MM/yyyy")
        }.map {
            NotificationByDate(it.key, it.value)
        }.toMutableList()
        getCurrentMultiDateList().clear()
        getCurrentMultiDateList().addAll(listOfGroup)
    }

    /**
     * Adds without checking for duplicates, so items that were already selected appear twice in
     * the selection.
     */
    fun selectAllList() {
        listSelectedNotification.addAll(getCurrentListNotification())
    }

    /**
     * Same bodies as the first-page request but always from offset 0, so a refresh fetches the
     * newest page again.
     */
    fun setGetUpdateNotificationBody() {
        when (currentFilterType) {
            FilterNotification.ALL.type -> {
                getNotification = GetNotification(
                    from = 0,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                )
            }
            FilterNotification.UNREAD.type -> {
                getNotification = GetNotification(
                    from = 0,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    status = UserNotificationStatus.UNREAD.id,
                )
            }
            FilterNotification.REMINDER.type -> {
                getNotification = GetNotification(
                    from = 0,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    type = NotificationType.REMINDER.type,
                )
            }
            FilterNotification.EVENT.type -> {
                getNotification = GetNotification(
                    from = 0,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    type = NotificationType.EVENT.type,
                )
            }
            FilterNotification.NEWS.type -> {
                getNotification = GetNotification(
                    from = 0,
                    limit = limit,
                    order = "createdAt",
                    by = "desc",
                    type = NotificationType.NEWS.type,
                )
            }
        }
    }

    /**
     * Keeps only incoming items whose id is not already in the current list and puts them at the
     * front; for example current ids [a, b] with incoming [c, a] gives [c, a, b]. If nothing is
     * new, the selection is left alone too.
     */
    fun handleAddRefreshNotification(list: List<Notification>) {
        val newNotification = ArrayList<Notification>()
        val listId = getCurrentListNotification().map {
            it.notificationId
        }
        list.forEach { item ->
            if (listId.contains(item.notificationId).not()) {
                newNotification.add(item)
            }
        }
        if (newNotification.isEmpty()) return
        getCurrentListNotification().addAll(0, newNotification)
        if (isSelectedAll) addListToListNotificationSelected(newNotification)
    }

    /**
     * isVietnamese starts as null, so the first call returns true for either language.
     */
    fun shouldReloadView(vietnamese: Boolean): Boolean {
        return vietnamese != isVietnamese
    }

    private fun isUnreadNotificationType() =
        currentFilterType == FilterNotification.UNREAD.type

    fun shouldCallMarkAsRead(): Boolean {
        return listSelectedNotification.isNotEmpty()
    }

    /**
     * Matches picker entries whose data string equals the filter value, for example "3" for filter
     * 3, and falls back to the first position when none matches.
     */
    fun findHorizontalPosition(): Int {
        val index = listHorizontalPickerModel.indexOfFirst { it.data == currentFilterType.toString() }
        return if (index == -1) 0 else index
    }

    /**
     * Empties every flat and grouped list in place, so the handler lists keep pointing at the same
     * objects. The selection and the request bodies are not reset.
     */
    fun clearData() {
        listNotification.clear()
        listMultiDateHandler.forEach { item -> item.clear() }
        listNotificationHandler.forEach { item -> item.clear() }
    }

    fun isGiftNotification(notification: Notification): Boolean {
        return notification.itemType == NotificationItemType.GIFT.type
    }

    fun isNotificationRead(status: Int?) = status == UserNotificationStatus.READ.id
}
