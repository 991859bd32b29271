/*
 * Shows the user's notifications in five filtered lists (all, unread, reminder, event, news), each
 * with its own RecyclerView and NotificationAdapter, and a horizontal picker switches between
 * them. NotificationViewModel holds the notifications, the current filter type and the selection
 * state. After each change the fragment has the view model regroup the data by date, submits that
 * list to the adapter chosen by currentFilterType, and forces a rebind. Server work returns
 * LiveData of State: a first or paging fetch when a list is shown or scrolled to its end, a
 * refresh on pull-down, and update calls that mark items read or delete them. reloadView shows the
 * needed call order: initViewModel, then initView, then clickView, because initView reads the
 * picker entries that initViewModel builds.
 */
package vn.syrovel.giotmauvang.view.notification

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.checkbox.MaterialCheckBox
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.picker.HorizontalPicker
import vn.syrovel.giotmauvang.custom.picker.HorizontalPickerModel
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.NotificationResponse
import vn.syrovel.giotmauvang.model.NotificationType
import vn.syrovel.giotmauvang.model.UserNotificationStatus
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat

class NotificationFragment : BaseFragment() {

    /**
     * Created lazily through ViewModelFactory with requireContext(), so it must not be touched
     * before the fragment is attached.
     */
    private val viewModel: NotificationViewModel by viewModels { ViewModelFactory(requireContext()) }

    private lateinit var smallDialogView: SmallDialogView

    /**
     * There is one adapter per filter, each bound to its own RecyclerView in initRecyclerView.
     * getCurrentAdapter picks among them by currentFilterType. They are lateinit, so anything that
     * calls getCurrentAdapter must run after initRecyclerView.
     */
    private lateinit var adapter: NotificationAdapter
    private lateinit var adapterUnread: NotificationAdapter
    private lateinit var adapterRemind: NotificationAdapter
    private lateinit var adapterEvent: NotificationAdapter
    private lateinit var adapterNews: NotificationAdapter

    override fun initViewModel() {
        setListHorizontalPickerModel()
    }

    /**
     * Rebuilds the picker entries from scratch each time, so calling it again, as reloadView does
     * through initViewModel after a login, restores the tabs that a logged-out user does not get.
     * Each entry stores its filter type as a string, and handleChangeNotificationType parses it
     * back.
     */
    private fun setListHorizontalPickerModel() {
        viewModel.listHorizontalPickerModel = mutableListOf(
            HorizontalPickerModel(getString(R.string.IHP_ALL), FilterNotification.ALL.type.toString()),
            HorizontalPickerModel(getString(R.string.IHP_UNREAD), FilterNotification.UNREAD.type.toString()),
            HorizontalPickerModel(getString(R.string.IHP_REMINDER), FilterNotification.REMINDER.type.toString()),
            HorizontalPickerModel(getString(R.string.IHP_EVENT), FilterNotification.EVENT.type.toString()),
            HorizontalPickerModel(getString(R.string.IHP_NEWS), FilterNotification.NEWS.type.toString())
        )

        // Both removals use index 1 because the list shifts after the first. Starting from [ALL,
        // UNREAD, REMINDER, EVENT, NEWS], removing index 1 leaves [ALL, REMINDER, EVENT, NEWS],
        // and removing index 1 again leaves [ALL, EVENT, NEWS].
        if (!AuthService.isLogin()) {
            viewModel.listHorizontalPickerModel.removeAt(1) //Remove [UNREAD]
            viewModel.listHorizontalPickerModel.removeAt(1) //Remove [REMINDER]
        }
    }

    /**
     * The order matters. The picker reads the entries built in initViewModel, and the adapters
     * from initRecyclerView must exist before handleLoadFragmentState, which calls subscribeUi and
     * getCurrentAdapter. Observers are attached only after the first list has been submitted.
     */
    override fun initView() {
        viewModel.isVietnamese = LocaleHelper.isVietnamese(requireContext())

        // Clears any pull-to-refresh spinner left over when initView is run again from reloadView.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isRefreshing = false
        initHeader()
        initHorizontalPicker()
        initSelectOption()
        initRecyclerView()
        initScrollListener()
        handleLoadFragmentState()
        observeViewModel()
        initSmallDialogView()
    }

    private fun initSelectOption() {
        // Every setup starts outside selection mode. The isSelectionMode observer registered in
        // observeViewModel then drives the select-all bar and the right header button.
        viewModel.setIsSelectionMode(false)
    }

    private fun initSmallDialogView() {
        smallDialogView = SmallDialogView(requireContext())
    }

    /**
     * Called through AppConfig.onNotificationChanged when a notification's status changes outside
     * this list. Only DELETED and READ statuses patch the local data; other statuses, a null id,
     * or an id that getNotificationById cannot find leave the lists untouched.
     */
    private fun handleObserveItemChanged(itemChanged: String?, notificationStatus: Int) {
        if (itemChanged != null) {
            // No local patch is made while shouldGetInitNotification is true. That is the same
            // check that gates the initial fetch in initNotificationByType.
            if (viewModel.shouldGetInitNotification()) return

            if (notificationStatus == UserNotificationStatus.DELETED.id) {
                val itemDeleted = viewModel.getNotificationById(itemChanged)
                if (itemDeleted != null) {
                    viewModel.deleteSingleNotificationInList(itemDeleted)
                    updateRecyclerView()
                }
                return
            }

            if (notificationStatus == UserNotificationStatus.READ.id) {
                val itemChn = viewModel.getNotificationById(itemChanged)
                if (itemChn != null) {
                    viewModel.markNotificationAsRead(itemChn)
                    updateRecyclerView()
                }
            }
        }
    }

    /**
     * The three steps run in a fixed order: regroup the view model data by date, submit the
     * regrouped list (which also updates the empty view), then force a full rebind. The last step
     * makes rows whose status changed in place, such as read flags, redraw as well.
     */
    private fun updateRecyclerView() {
        viewModel.mapNotificationToMultiDateNotification()
        subscribeUi()
        getCurrentAdapter().notifyDataSetChanged()
    }

    private fun initHeader() {
        // The right header button (select or cancel) is shown only to logged-in users. subscribeUi
        // later hides it again whenever the current list is empty.
        if (AuthService.isLogin()) {
            requireView().findViewById<TextView>(R.id.tvRight).visible()
        } else {
            requireView().findViewById<TextView>(R.id.tvRight).gone()
        }
    }

    /**
     * Shows the list for the current filter, starts its first fetch if needed, and submits
     * whatever the view model already holds.
     */
    private fun handleLoadFragmentState() {
        changeNotificationType()
        subscribeUi()
    }

    /**
     * Handles both the first fetch and paging fetches. On success the response body is decoded as
     * JSON, and the list is appended through handleAddNotification. If the decoded response or its
     * list is null, nothing is redrawn.
     */
    private fun handleGetNotification(state: State) {
        when (state) {
            is State.Success -> {
                viewModel.notificationResponse = JSON.decode(state.response.data(), NotificationResponse::class.java)
                viewModel.notificationResponse?.list?.let { list ->
                    viewModel.handleAddNotification(list)
                    viewModel.mapNotificationToMultiDateNotification()
                    subscribeUi()
                    getCurrentAdapter().notifyDataSetChanged()
                }
            }
            is State.Error -> handleShowNotificationError(state, { showNoInternetDialog() }, { })
            is State.Loading -> {
                progressBar(state.boolean)
                viewModel.setIsLoadingMore(false)
            }

            else -> {}
        }
    }

    private val loadingMoreObserver = Observer<Boolean> { }

    /**
     * The unread count and the selected count share the header area. Each observer returns early
     * in the other mode, so only the count that fits the current mode is pushed to the UI.
     */
    private fun observeViewModel() {
        viewModel.numberOfUnreadNotification.observe(viewLifecycleOwner) {
            if (viewModel.isSelectMode) return@observe
            setTextUnreadNotification(it)
        }

        viewModel.numberOfSelectedNotification.observe(viewLifecycleOwner) {
            if (viewModel.isSelectMode.not()) return@observe
            setTextSelectedNotification(it)
        }

        // Both branches clear the selected list, so items picked in one selection session never
        // carry into the next delete or mark-as-read request.
        viewModel.isSelectionMode.observe(viewLifecycleOwner) {
            if (it) handleOnSelectMode() else handleOffSelectMode()
        }

        viewModel.isLoadingMore.observe(viewLifecycleOwner, loadingMoreObserver)
    }

    private fun handleOnSelectMode() {
        requireView().findViewById<ConstraintLayout>(R.id.clSelectAll).visible()
        viewModel.clearListSelected()
        // The right header button doubles as the mode toggle: it reads "cancel" while selecting
        // and "select" otherwise.
        requireView().findViewById<TextView>(R.id.tvRight).text = requireContext().getString(R.string.IHP_BUTTON_CANCEL)
        getCurrentAdapter().isSelectMode = true
        getCurrentAdapter().notifyDataSetChanged()
    }

    private fun handleOffSelectMode() {
        requireView().findViewById<ConstraintLayout>(R.id.clSelectAll).gone()
        viewModel.clearListSelected()
        requireView().findViewById<TextView>(R.id.tvRight).text = requireContext().getString(R.string.IHP_SELECT)
        getCurrentAdapter().isSelectMode = false
        getCurrentAdapter().notifyDataSetChanged()
    }

    /**
     * The selected position comes from the view model's findHorizontalPosition and is set before
     * the entries are submitted.
     */
    private fun initHorizontalPicker() {
        requireView().findViewById<HorizontalPicker>(R.id.hpNotification).selectedPosition = viewModel.findHorizontalPosition()
        requireView().findViewById<HorizontalPicker>(R.id.hpNotification).submitDataList(viewModel.listHorizontalPickerModel)
    }

    /**
     * All five lists get the same listener. canScrollVertically(1) being false means the list is
     * at its bottom, which triggers a page load. The isLoadingMoreActive guard stops repeated
     * onScrolled calls at the bottom from starting more than one load until a Loading state clears
     * the flag. Pull-to-refresh is enabled only when canScrollVertically(-1) is false, that is at
     * the top, so a downward swipe in the middle of the list scrolls instead of refreshing.
     */
    private fun initScrollListener() {
        requireView().findViewById<RecyclerView>(R.id.rvNotification).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.canScrollVertically(1).not() && !viewModel.isLoadingMoreActive()) {
                    viewModel.setIsLoadingMore(true)
                    loadMore()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isEnabled = recyclerView.canScrollVertically(-1).not()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvNotificationUnRead).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.canScrollVertically(1).not() && !viewModel.isLoadingMoreActive()) {
                    viewModel.setIsLoadingMore(true)
                    loadMore()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isEnabled = recyclerView.canScrollVertically(-1).not()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvNotificationRemind).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.canScrollVertically(1).not() && !viewModel.isLoadingMoreActive()) {
                    viewModel.setIsLoadingMore(true)
                    loadMore()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isEnabled = recyclerView.canScrollVertically(-1).not()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvNotificationEvent).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.canScrollVertically(1).not() && !viewModel.isLoadingMoreActive()) {
                    viewModel.setIsLoadingMore(true)
                    loadMore()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isEnabled = recyclerView.canScrollVertically(-1).not()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvNotificationNews).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.canScrollVertically(1).not() && !viewModel.isLoadingMoreActive()) {
                    viewModel.setIsLoadingMore(true)
                    loadMore()
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isEnabled = recyclerView.canScrollVertically(-1).not()
            }
        })
    }

    /**
     * Pages are requested only when shouldLoadMoreNotification allows it. Results come back
     * through handleGetNotification, which appends them to the existing data.
     */
    private fun loadMore() {
        if (viewModel.shouldLoadMoreNotification()) {
            viewModel.setGetInitNotificationBody()
            viewModel.notificationUser.observe(viewLifecycleOwner) { state -> handleGetNotification(state) }
        }
    }

    /**
     * Triggered by pull-to-refresh. It uses the update request body instead of the paging one, and
     * routes results to handleRefreshNotification, which merges them with
     * handleAddRefreshNotification.
     */
    private fun fetchNews() {
        viewModel.setGetUpdateNotificationBody()
        viewModel.notificationUser.observe(viewLifecycleOwner) { state -> handleRefreshNotification(state) }
    }

    private fun setTextUnreadNotification(it: Int) {
        try {
            val textNotification: String = if (LocaleHelper.isVietnamese(requireContext())) {
                "Bạn có $it tin chưa đọc"
            } else {
                "Bạn có $it tin chưa đọc"
            }
            val start = textNotification.indexOf(it.toString(), 0)
            val builder = SpannableStringBuilder(textNotification)
            builder.setSpan(ForegroundColorSpan(R.color.colorHighlightCalendar), start, start + it.toString().length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.setSpan(StyleSpan(Typeface.BOLD), start, start + it.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            LogCat.e(e.message.toString())
        }
    }

    private fun setTextSelectedNotification(it: Int) {
        try {
            val textNotification: String = if (LocaleHelper.isVietnamese(requireContext())) {
                "Đã chọn $it tin"
            } else {
                "Đã chọn $it tin"
            }
            val start = textNotification.indexOf(it.toString(), 0)
            val builder = SpannableStringBuilder(textNotification)
            builder.setSpan(ForegroundColorSpan(R.color.colorHighlightCalendar), start, start + it.toString().length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.setSpan(StyleSpan(Typeface.BOLD), start, start + it.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            LogCat.e(e.message.toString())
        }
    }

    private fun fetchNotification() {
        viewModel.filterListNotification()
        subscribeUi()
    }

    override fun clickView() {
        // These callbacks are set on the shared AppConfig instance, so the handlers last assigned
        // here are the ones invoked. reloadView runs this method again and reassigns them.
        AppConfig.instance.notifyUserLogin = { reloadView() }
        AppConfig.instance.onNotificationChanged = { itemId, status -> handleObserveItemChanged(itemId, status) }

        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick { }

        // Select-all only acts in selection mode; both helpers check isSelectMode first.
        // CompoundButton notifies this listener only when the checked value actually changes.
        requireView().findViewById<MaterialCheckBox>(R.id.cbSelectAll).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    markAllNotificationAsCheck()
                } else {
                    markAllNotificationAsUnCheck()
                }
            }
        })
        requireView().findViewById<HorizontalPicker>(R.id.hpNotification).setItemClick { item, _ -> handleChangeNotificationType(item) }

        // Unchecking select-all first means that, if it was checked, its listener clears the
        // selection while selection mode is still on. Then the mode is flipped.
        requireView().findViewById<TextView>(R.id.tvRight).onClick {
            setCheckAll(false)
            viewModel.setIsSelectionMode(viewModel.isSelectMode.not())
        }

        // The text and icon versions of each action share one handler. Delete goes through a
        // confirmation dialog, while mark-as-read calls the server directly.
        requireView().findViewById<TextView>(R.id.tvDelete).onClick { showDialogDeleteNotification() }
        requireView().findViewById<ImageView>(R.id.ivDelete).onClick { showDialogDeleteNotification() }

        requireView().findViewById<TextView>(R.id.tvMarkAsRead).onClick { handleMarkAsReadListNotification() }
        requireView().findViewById<ImageView>(R.id.ivMarkAsRead).onClick { handleMarkAsReadListNotification() }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).setOnRefreshListener { fetchNews() }
    }

    private fun reloadData() {
        try {
            viewModel.clearData()
            setListHorizontalPickerModel()

            viewModel.currentFilterType = FilterNotification.ALL.type

            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every state stops the swipe spinner, so during a refresh the shared progress bar shows
     * loading instead of both indicators at once. On success, new items are merged through
     * handleAddRefreshNotification and the current list is redrawn. A null response or list only
     * stops the spinner.
     */
    private fun handleRefreshNotification(state: State) {
        when (state) {
            is State.Success -> {
                viewModel.notificationResponse = JSON.decode(state.response.data(), NotificationResponse::class.java)
                viewModel.notificationResponse?.list?.let { list ->
                    viewModel.handleAddRefreshNotification(list)
                    viewModel.mapNotificationToMultiDateNotification()
                    subscribeUi()
                    getCurrentAdapter().notifyDataSetChanged()
                }

                stopRefreshing()
            }
            is State.Error -> {
                stopRefreshing()
                handleShowNotificationError(state, { showNoInternetDialog() }, { })
            }
            is State.Loading -> {
                stopRefreshing()
                progressBar(state.boolean)
            }
            else -> {}
        }
    }

    /**
     * Setting the box programmatically still fires the checked-change listener when the value
     * differs. So setCheckAll(false) from a checked state also runs markAllNotificationAsUnCheck.
     */
    private fun setCheckAll(b: Boolean) {
        val cbSelectAll = requireView().findViewById<MaterialCheckBox>(R.id.cbSelectAll)
        cbSelectAll.isChecked = b
    }

    private fun stopRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isRefreshing = false
    }

    /**
     * handleDeleteListNotification runs only when the accept button of the two-button dialog is
     * pressed.
     */
    private fun showDialogDeleteNotification() {
        dialog2Button(
            R.drawable.ic_twotone_info,
            resources.getString(R.string.IHP_POPUP_DELETE_NOTIFICATION_TITLE),
            resources.getString(R.string.IHP_POPUP_DELETE_NOTIFICATION_CONTENT),
            resources.getString(R.string.IHP_BUTTON_ACCEPT)
        ) { handleDeleteListNotification() }
    }

    /**
     * Nothing is sent unless shouldCallMarkAsRead allows it. The view model builds the request
     * body from its selection before callUpdateNotification is observed.
     */
    private fun handleMarkAsReadListNotification() {
        if (viewModel.shouldCallMarkAsRead()) {
            viewModel.changeObjectToMarkAsReadListNotification()
            viewModel.callUpdateNotification().observe(viewLifecycleOwner) { state -> handleResponseOfMarkAsReadNotification(state) }
        }
    }

    private fun handleResponseOfMarkAsReadNotification(state: State) {
        when (state) {
            is State.Success -> markSelectedNotificationAsRead()
            is State.Error -> handleShowNotificationError(state, { showNoInternetDialog() }, { })
            is State.Loading -> progressBar(state.boolean)
            else -> {}
        }
    }

    /**
     * Runs only after the server confirms. The view model updates the selected items locally and
     * the grouped list is resubmitted. The current mode is then passed back to setIsSelectionMode,
     * so the mode stays the same while its observer clears the selection and rebinds the adapter.
     * Finally select-all is unchecked.
     */
    private fun markSelectedNotificationAsRead() {
        viewModel.handleMarkListNotificationAsRead()
        viewModel.mapNotificationToMultiDateNotification()
        subscribeUi()

        viewModel.setIsSelectionMode(viewModel.isSelectMode)
        setCheckAll(false)
    }

    /**
     * The request is built from the selected items. Local data changes only in
     * markSelectedNotificationDeleted, after a Success state.
     */
    private fun handleDeleteListNotification() {
        viewModel.changeObjectToDeleteListNotification()
        viewModel.callUpdateNotification().observe(viewLifecycleOwner) { state -> handleResponseOfDeleteNotification(state) }
    }

    private fun handleResponseOfDeleteNotification(state: State) {
        when (state) {
            is State.Success -> markSelectedNotificationDeleted()
            is State.Error -> handleShowNotificationError(state, { showNoInternetDialog() }, { })
            is State.Loading -> progressBar(state.boolean)
            else -> {}
        }
    }

    /**
     * Mirrors markSelectedNotificationAsRead: it removes the deleted items from the view model,
     * resubmits the list, resets the selection through the same mode, and unchecks select-all.
     */
    private fun markSelectedNotificationDeleted() {
        viewModel.removeDeletedElementInList()
        viewModel.mapNotificationToMultiDateNotification()
        subscribeUi()

        viewModel.setIsSelectionMode(viewModel.isSelectMode)
        setCheckAll(false)
    }

    /**
     * isMarkAll on the adapter and isSelectedAll on the view model are kept in step, so rows and
     * request bodies agree on whether everything is selected.
     */
    private fun markAllNotificationAsUnCheck() {
        if (viewModel.isSelectMode) {
            viewModel.isSelectedAll = false
            viewModel.clearListSelected()
            getCurrentAdapter().isMarkAll = false
            getCurrentAdapter().notifyDataSetChanged()
        }
    }

    /**
     * selectAllList fills the view model's selection before the adapter is told to show every row
     * as checked.
     */
    private fun markAllNotificationAsCheck() {
        if (viewModel.isSelectMode) {
            viewModel.selectAllList()
            viewModel.isSelectedAll = true
            getCurrentAdapter().isMarkAll = true
            getCurrentAdapter().notifyDataSetChanged()
        }
    }

    /**
     * The picker entry carries the filter type as a string. A null value becomes 0. A value that
     * is not an integer makes parseInt throw, which is caught, so currentFilterType keeps its
     * previous value and the lists are not switched.
     */
    private fun handleChangeNotificationType(item: HorizontalPickerModel) {
        try {
            viewModel.currentFilterType = item.data?.let { Integer.parseInt(it) } ?: 0
            changeNotificationType()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The selection is cleared before switching lists, so items picked under one filter are never
     * acted on while another filter is shown.
     */
    private fun changeNotificationType() {
        viewModel.clearListSelected()
        handleRecyclerViewData()
    }

    /**
     * Hides all five lists and then shows only the one matching currentFilterType. A type that
     * matches no FilterNotification entry leaves every list hidden. subscribeUi runs before the
     * fetch, so data already held for that filter appears right away.
     */
    private fun handleRecyclerViewData() {
        hideAllRecyclerView()
        when (viewModel.currentFilterType) {
            FilterNotification.ALL.type -> {
                requireView().findViewById<RecyclerView>(R.id.rvNotification).visible()
                subscribeUi()
                initNotificationByType()
            }
            FilterNotification.UNREAD.type -> {
                requireView().findViewById<RecyclerView>(R.id.rvNotificationUnRead).visible()
                subscribeUi()
                initNotificationByType()
            }
            FilterNotification.REMINDER.type -> {
                requireView().findViewById<RecyclerView>(R.id.rvNotificationRemind).visible()
                subscribeUi()
                initNotificationByType()
            }
            FilterNotification.EVENT.type -> {
                requireView().findViewById<RecyclerView>(R.id.rvNotificationEvent).visible()
                subscribeUi()
                initNotificationByType()
            }
            FilterNotification.NEWS.type -> {
                requireView().findViewById<RecyclerView>(R.id.rvNotificationNews).visible()
                subscribeUi()
                initNotificationByType()
            }
        }
    }

    /**
     * The request runs only when shouldGetInitNotification says so. The result is handled by the
     * same handleGetNotification used for paging.
     */
    private fun initNotificationByType() {
        if (viewModel.shouldGetInitNotification()) {
            viewModel.getInitNotification()
            viewModel.notificationUser.observe(viewLifecycleOwner) { state -> handleGetNotification(state) }
        }
    }

    private fun hideAllRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvNotification).gone()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationUnRead).gone()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationRemind).gone()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationEvent).gone()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationNews).gone()
    }

    private fun onFilterButtonClicked(type: Int) {
        viewModel.saveCurrentFilter(type)

        when (type) {
            FilterNotification.ALL.type -> filterNotificationByType()
            FilterNotification.UNREAD.type -> filterNotificationByType()
            FilterNotification.REMINDER.type -> filterNotificationByType()
            FilterNotification.EVENT.type -> filterNotificationByType()
            FilterNotification.NEWS.type -> filterNotificationByType()
        }
    }

    private fun filterNotificationByType() {
        fetchNotification()
    }

    /**
     * The five adapters get identical callbacks, so item clicks, single deletes and selection
     * toggles behave the same in every filter. Each RecyclerView gets its own vertical
     * LinearLayoutManager, because a layout manager cannot be shared between RecyclerViews.
     */
    private fun initRecyclerView() {
        adapter = NotificationAdapter(
            onItemClick = { handleNotificationClicked(it) },
            onDeleteClick = { handleDeleteSingleNotification(it) },
            onSelectItem = { item, isSelect -> handleOnItemSelected(item, isSelect) })

        requireView().findViewById<RecyclerView>(R.id.rvNotification).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvNotification).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rvNotification).adapter = adapter

        adapterUnread = NotificationAdapter(
            onItemClick = { handleNotificationClicked(it) },
            onDeleteClick = { handleDeleteSingleNotification(it) },
            onSelectItem = { item, isSelect -> handleOnItemSelected(item, isSelect) })

        requireView().findViewById<RecyclerView>(R.id.rvNotificationUnRead).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvNotificationUnRead).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationUnRead).adapter = adapterUnread

        adapterRemind = NotificationAdapter(
            onItemClick = { handleNotificationClicked(it) },
            onDeleteClick = { handleDeleteSingleNotification(it) },
            onSelectItem = { item, isSelect -> handleOnItemSelected(item, isSelect) })

        requireView().findViewById<RecyclerView>(R.id.rvNotificationRemind).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvNotificationRemind).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationRemind).adapter = adapterRemind

        adapterEvent = NotificationAdapter(
            onItemClick = { handleNotificationClicked(it) },
            onDeleteClick = { handleDeleteSingleNotification(it) },
            onSelectItem = { item, isSelect -> handleOnItemSelected(item, isSelect) })

        requireView().findViewById<RecyclerView>(R.id.rvNotificationEvent).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvNotificationEvent).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationEvent).adapter = adapterEvent

        adapterNews = NotificationAdapter(
            onItemClick = { handleNotificationClicked(it) },
            onDeleteClick = { handleDeleteSingleNotification(it) },
            onSelectItem = { item, isSelect -> handleOnItemSelected(item, isSelect) })

        requireView().findViewById<RecyclerView>(R.id.rvNotificationNews).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvNotificationNews).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rvNotificationNews).adapter = adapterNews
    }

    /**
     * The adapter reports each checkbox toggle, and the view model keeps the list of selected
     * notifications that batch delete and mark-as-read requests are built from.
     */
    private fun handleOnItemSelected(item: Notification, isSelect: Boolean) {
        if (isSelect) {
            viewModel.addNotificationToListSelected(item)
        } else {
            viewModel.removeNotificationToListSelected(item)
        }
    }

    /**
     * Deletes a single item from its row. listNotificationToDelete prepares the request for that
     * one notification, and the item leaves the local list only when the server answers with
     * Success.
     */
    private fun handleDeleteSingleNotification(notification: Notification) {
        viewModel.listNotificationToDelete(notification)
        viewModel.callUpdateNotification().observe(viewLifecycleOwner) { state -> handleDeleteNotificationResponse(state, notification) }
    }

    private fun handleDeleteNotificationResponse(state: State, notification: Notification) {
        when (state) {
            is State.Success -> {
                viewModel.deleteSingleNotificationInList(notification)
                updateRecyclerView()
            }
            is State.Error -> handleShowNotificationError(state, { showNoInternetDialog() }, { })
            is State.Loading -> progressBar(state.boolean)
            else -> {}
        }
    }

    /**
     * Non-reminder notifications open the detail screen with only their id. Reminders with gift
     * data stay on this screen and are marked read. Other reminders open the appointment screen
     * with the whole notification encoded as JSON.
     */
    private fun handleNotificationClicked(notification: Notification) {
        if (notification.type != NotificationType.REMINDER.type) {
            toNotificationDetailFragment(notification)
            return
        }

        // For a gift reminder the item is marked read locally and redrawn before the server call
        // is made. A null id, or a status that isNotificationRead already reports as read, stops
        // the method before any change.
        val isHasGiftData = viewModel.isGiftNotification(notification)
        if (isHasGiftData) {
            val notiId = notification.notificationId ?: return
            if (viewModel.isNotificationRead(notification.status)) return //Notification was read
            viewModel.markNotificationAsRead(notification)
            updateRecyclerView()
            viewModel.changeObjectToMarkSingleNotificationAsRead(notiId)
            viewModel.callUpdateNotification().observe(viewLifecycleOwner) { state -> handleUpdateSingleNotification(state) }
        } else toMyAppointmentFragment(notification)
    }

    /**
     * Success and Loading are ignored for this call, so no progress bar is shown. Only errors
     * reach the user. The local read mark set earlier stays as it is.
     */
    private fun handleUpdateSingleNotification(state: State) {
        when (state) {
            is State.Success -> return
            is State.Error -> handleShowNotificationError(state, { showNoInternetDialog() }, { })
            is State.Loading -> return
            else -> {}
        }
    }

    private fun toMyAppointmentFragment(notification: Notification) = findNavController().navigate(
        R.id.action_notificationFragment_to_myAppointmentFragment,
        bundleOf("NOTIFICATION" to JSON.encode(notification))
    )

    /**
     * Submits the current grouped list to the current adapter and switches the empty-state view.
     * For a logged-in user, an empty list also hides the select button and resets the selection
     * UI, since there is nothing to select. Exceptions, such as requireView failing when the view
     * is gone, are only printed.
     */
    private fun subscribeUi() {
        try {
            getCurrentAdapter().submitList(viewModel.getCurrentMultiDateList())
            if (viewModel.getCurrentMultiDateList().isEmpty()) {
                requireView().findViewById<View>(R.id.includeEmptyNotification).visible()
                if (AuthService.isLogin()) {
                    requireView().findViewById<TextView>(R.id.tvRight).gone()
                    handleOffSelectMode()
                }
            } else {
                requireView().findViewById<View>(R.id.includeEmptyNotification).gone()
                if (AuthService.isLogin()) {
                    requireView().findViewById<TextView>(R.id.tvRight).visible()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getCurrentRecyclerView(): RecyclerView {
        return when (viewModel.currentFilterType) {
            FilterNotification.ALL.type -> requireView().findViewById<RecyclerView>(R.id.rvNotification)
            FilterNotification.UNREAD.type -> requireView().findViewById<RecyclerView>(R.id.rvNotificationUnRead)
            FilterNotification.REMINDER.type -> requireView().findViewById<RecyclerView>(R.id.rvNotificationRemind)
            FilterNotification.EVENT.type -> requireView().findViewById<RecyclerView>(R.id.rvNotificationEvent)
            FilterNotification.NEWS.type -> requireView().findViewById<RecyclerView>(R.id.rvNotificationNews)
            else -> requireView().findViewById<RecyclerView>(R.id.rvNotification)
        }
    }

    /**
     * Unknown filter types fall back to the "all" adapter, so callers always get an adapter even
     * when handleRecyclerViewData has shown none.
     */
    private fun getCurrentAdapter(): NotificationAdapter {
        return when (viewModel.currentFilterType) {
            FilterNotification.ALL.type -> adapter
            FilterNotification.UNREAD.type -> adapterUnread
            FilterNotification.REMINDER.type -> adapterRemind
            FilterNotification.EVENT.type -> adapterEvent
            FilterNotification.NEWS.type -> adapterNews
            else -> adapter
        }
    }

    private fun toNotificationDetailFragment(notification: Notification) = findNavController().navigate(
        R.id.action_notificationFragment_to_notificationDetailFragment, bundleOf("NOTIFICATION_ID" to notification.notificationId)
    )

    /**
     * Called through AppConfig.notifyUserLogin. It reruns the full setup so the picker, the header
     * button and the lists reflect the new login state. The texts that follow are set again from
     * string resources after the rebuild.
     */
    private fun reloadView() {
        try {
            initViewModel()
            initView()
            clickView()

            requireView().findViewById<SyrovelHeader>(R.id.header).setTitle(getString(R.string.IHP_HEADER_NOTIFICATION))

            requireView().findViewById<TextView>(R.id.tvMarkAsRead).text = getString(R.string.IHP_READ_STATUS)
            requireView().findViewById<TextView>(R.id.tvDelete).text = getString(R.string.IHP_BUTTON_DELETE)

            requireView().findViewById<View>(R.id.includeEmptyNotification).findViewById<TextView>(R.id.textView).text = getString(R.string.IHP_NO_ANNOUNCEMENTS)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Pull-to-refresh is disabled while the fragment is paused and re-enabled on resume. After
     * that, the next scroll event sets it again based on whether the list is at its top.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlNotification).isEnabled = true
    }

    /**
     * The check on isShowing keeps several failing requests from stacking error dialogs.
     * smallDialogView is created at the end of initView, so this must not run before that.
     */
    private fun showNoInternetDialog() {
        val model = TypeDialog.DIALOG_1_BUTTON.apply {
            setTitle(resources.getString(R.string.IHP_ERROR))
            setMessage(resources.getString(R.string.IHP_NO_NETWORK))
            setBtnMessage(resources.getString(R.string.IHP_GOT_IT))
            setResImage(R.drawable.ic_shouldnt_do)
            setAction { }
        }

        if (!smallDialogView.isShowing) smallDialogView.showDialog(model)
    }

    /**
     * Layout resource that BaseFragment inflates for this screen.
     */
    override fun initIdLayoutFragment(): Int = R.layout.fragment_notification

}
