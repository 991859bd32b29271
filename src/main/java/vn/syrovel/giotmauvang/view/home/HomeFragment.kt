/*
 * Runs the home screen, where a bottom navigation bar switches four child screens inside one
 * container that is managed by the child fragment manager. The selected tab is stored in
 * EventViewModel, so initStartFragment can show it again each time the view is rebuilt. initView
 * turns on full-screen drawing and registers a connectivity receiver, which onDestroyView
 * unregisters. It then shows the start tab and routes a pending push notification, or a
 * TO_FRAGMENT argument, to another screen. Activity results arrive through result() and are
 * treated as QR scans that open in a web view. Callbacks stored on AppConfig let other screens
 * switch tabs or mark tabs for a rebuild.
 */
package vn.syrovel.giotmauvang.view.home

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import kotlinx.android.synthetic.main.fragment_home.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.BaseActivity
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.ResultCallBackFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.Lce
import vn.syrovel.giotmauvang.dj.mvi.Result
import vn.syrovel.giotmauvang.model.NotificationType
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.network.INetworkChange
import vn.syrovel.giotmauvang.network.NetworkReceiver
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.view.calendar_donation.EventViewModel
import vn.syrovel.giotmauvang.view.landing_page.LandingPageFragmentVer2
import vn.syrovel.giotmauvang.view.notification.NotificationFragment
import vn.syrovel.giotmauvang.view.profile.ProfileFragment
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile.RegisterUserProfileViewModel
import vn.syrovel.giotmauvang.view.scan_qr.ScanQrFragment

class HomeFragment : BaseFragment(), ResultCallBackFragment, INetworkChange {

    /**
     * Scoped to this fragment through viewModels, so the current tab outlives view recreation and
     * configuration changes; it also decides whether a tapped tab should switch.
     */
    private val eventViewModel: EventViewModel by viewModels { ViewModelFactory(requireContext()) }

    /**
     * Built on first use in errorQR; requireContext means it can only be created while the
     * fragment is attached.
     */
    private val dialog by lazy {
        SmallDialogView(requireContext())
    }
    private var isVietnamese = true
    /**
     * Decoded once from the stored "userInfo" JSON and then cached for the fragment's life; getURL
     * reads only its gender, and a null user makes that value null.
     */
    private val user: User? by lazy {
        JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
    }

    /**
     * Both flags are set by the language-change callback and cleared by handleChangeTab when it
     * rebuilds the matching tab instead of reusing it.
     */
    private var needReloadLandingPage = false
    private var needReloadNotification = false
    private var networkReceiver: NetworkReceiver? = null

    private val registerUserProfileViewModel: RegisterUserProfileViewModel by viewModels {
        ViewModelFactory(
            requireContext()
        )
    }
    private val toFragment: String? by lazy {
        arguments?.getString("TO_FRAGMENT")
    }
    private val notificationId: String? by lazy {
        arguments?.getString("NOTIFICATION_ID")
    }

    //xử lý kết quả scan qr code trả về
    override fun result(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result goes to scanQR, whatever its request code.
        scanQR(requestCode, resultCode, data)
    }

    override fun initViewModel() {
        (requireActivity() as BaseActivity).setResult(this)
        observeFragmentResultListener()
    }

    private fun observeFragmentResultListener() {
        // The listener is keyed by "requestKey". A missing NOTIFICATION_ID arrives as null and a
        // missing NOTIFICATION_STATUS as 0, and both are handed on unchanged to the AppConfig
        // callback.
        setFragmentResultListener("requestKey") { requestKey, bundle ->
            LogCat.d("setFragmentResultListener ")
            val notificationId = bundle.getString("NOTIFICATION_ID")
            val status = bundle.getInt("NOTIFICATION_STATUS")
            AppConfig.instance.onNotificationChanged.invoke(notificationId, status)
        }
    }

    override fun initIdLayoutFragment() = R.layout.fragment_home

    override fun initView() {
        LogCat.d("initView()")

        //allow your app to draw the area behind the status bar
        setFullScreen()
        checkLanguage()

        // The receiver reports back through onNetworkChange. It is kept in a field so
        // onDestroyView can unregister it; otherwise each initView would add another registration
        // on the activity.
        val receiver = NetworkReceiver(this, requireContext())
        networkReceiver = receiver
        (context as BaseActivity).registerReceiver(
            receiver,
            IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION
            )
        )

        initStartFragment()
        initBottomNavigation()
        handleToNotificationDetail()
    }

    override fun onDestroyView() {
        networkReceiver?.let { requireActivity().unregisterReceiver(it) }
        // Clearing the field stops a later onDestroyView from unregistering the same receiver
        // twice, which would throw IllegalArgumentException.
        networkReceiver = null
        super.onDestroyView()
    }

    private fun initStartFragment() {
        // The tab content is shown first, then the bar is set to the same saved position so the
        // two agree.
        handleChangeTab(eventViewModel.getCurrentTab())
        myBtnNav.setItemClick(eventViewModel.getCurrentTab())
    }

    private fun checkLanguage() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
    }

    //Vào app từ push notification
    private fun handleToNotificationDetail() {
        // A pending push notification takes priority over the TO_FRAGMENT argument. The types are
        // compared as strings because AppConfig stores notificationType as text, and any other
        // type does nothing here.
        if (AppConfig.instance.notificationId != null) {
            val type = AppConfig.instance.notificationType
            if (type == NotificationType.REMINDER.type.toString()) {
                //người dùng đang ở màn thông báo
                if (AppConfig.instance.isGiftNotification()) {
                    toNotificationFragment()
                } else {
                    //người dùng khác đang ở màn lịch sử giao dịch
                    handleToMyAppointmentFragment()
                }
            } else if (type == NotificationType.NEWS.type.toString()) {
                //người dùng mở app từ push notification -> đi đến màn chi tiết thông báo
                toNotificationDetailFragment()
            } else if (type == NotificationType.EVENT.type.toString()) {
                //người dùng mở app từ push notification -> đi đến màn chi tiết thông báo
                toNotificationDetailFragment()
            }
        } else if (toFragment.isNullOrBlank().not()) {
            // Matches the TO_FRAGMENT value that handleToMyAppointmentFragment sends to the login
            // screen, together with the notification id.
            when (toFragment) {
                "MyAppointmentFragment" -> {
                    // người dùng đang ở màn login
                    // truyền đi NOTIFICATION_ID
                    val bundle = bundleOf(
                        "OPEN_BY_FRAGMENT" to HomeFragment::class.java.simpleName,
                        "NOTIFICATION_ID" to notificationId
                    )
                    findNavController()
                        .navigate(
                            R.id.action_homeFragment_to_appointmentFragment,
                            bundle
                        )
                }
            }

        }
    }

    private fun toNotificationFragment() {
        // Clears the pending notification before switching, because handleToNotificationDetail
        // runs on every initView and routes while AppConfig still holds a notificationId.
        AppConfig.instance.clearNotificationCache()
        replaceFragment(NotificationFragment())

        //reset lại bottombar and trigger vào các trang như ở bottombar , bởi vì event click có ở onviewcreated
        myBtnNav.setItemClick(BottomNavigation.THIRD)
    }

    //xử lý người dùng vào app từ push notification
    private fun handleToMyAppointmentFragment() {
        // The id is copied before the cache is cleared, so it still reaches the next screen.
        val notificationId = AppConfig.instance.notificationId
        AppConfig.instance.clearNotificationCache()

        // if user is login then navigate to MyAppointmentFragment
        if (AuthService.isLogin()) {
            val bundle = bundleOf(
                "OPEN_BY_FRAGMENT" to HomeFragment::class.java.simpleName,
                "NOTIFICATION_ID" to notificationId
            )
            findNavController().navigate(
                R.id.action_homeFragment_to_appointmentFragment,
                bundle
            )
        } else {
            // Users who are not logged in go to login first. TO_FRAGMENT and the id travel with
            // them, so the appointment screen can be opened after login.
            val bundle = bundleOf(
                "TO_FRAGMENT" to "MyAppointmentFragment",
                "NOTIFICATION_ID" to notificationId
            )
            findNavController().navigate(
                R.id.action_homeFragment_to_loginFragmentVer2,
                bundle
            )
        }

    }


    private fun toNotificationDetailFragment() {
        // The bundle is built before clearNotificationCache, because it reads the id that the call
        // removes.
        val bundle = bundleOf(
            "NOTIFICATION_ID" to AppConfig.instance.notificationId,
            "OPEN_BY_FRAGMENT" to HomeFragment::class.java.simpleName
        )
        AppConfig.instance.clearNotificationCache()
        findNavController().navigate(
            R.id.action_homeFragment_to_notificationDetailFragment,
            bundle
        )
    }

    /**
     * Clears the force-not-fullscreen flag, sets fullscreen and a translucent status bar, and on
     * API 28 and later lets content extend into short-edge display cutouts.
     */
    private fun setFullScreen() {
        activity?.apply {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    /**
     * Back finishes the whole activity, so the child back stack that replaceFragment builds is not
     * unwound by the Back key. The callback is tied to this fragment's lifecycle.
     */
    override fun clickView() {
        //xử lý nút back
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) { requireActivity().finish() }

        // Other screens call this hook with a tab constant. Marking the item and then calling
        // positionTab runs the same path as a tap. It uses requireView, so it only works while
        // this view exists.
        AppConfig.instance.changeBottomNavigation = {
            requireView().findViewById<BottomNavigation>(R.id.myBtnNav).setItemClick(it)
            requireView().findViewById<BottomNavigation>(R.id.myBtnNav).positionTab.invoke(it)
        }

        // Only flags are set here; the rebuild happens the next time the first or third tab is
        // shown.
        AppConfig.instance.notifyLanguageChanged = {
            //đổi ngôn ngữ
            needReloadLandingPage = true
            needReloadNotification = true
        }


    }

    //xử lý đổi tab ở bottom tavigation
    private fun initBottomNavigation() {
        // Only when shouldChangeTab accepts the position is it saved in the view model and shown,
        // so initStartFragment restores it after the view is recreated.
        myBtnNav.positionTab = { currentTabPosition ->
            if (eventViewModel.shouldChangeTab(currentTabPosition)) {
                eventViewModel.setCurrentTab(currentTabPosition)

                handleChangeTab(currentTabPosition)
            }
        }
    }

    private fun handleChangeTab(currentTabPosition: Int) {
        // The unread badge follows the login state and is refreshed on every tab change.
        handleShowBottomNavigation()
        when (currentTabPosition) {
            BottomNavigation.FIRST -> {
                if (needReloadLandingPage) {
                    needReloadLandingPage = false
                    LogCat.d("needResetFragment")
                    replaceFragmentReset(LandingPageFragmentVer2())
                } else {
                    LogCat.d("not needResetFragment")
                    replaceFragment(LandingPageFragmentVer2())
                }
            }
            BottomNavigation.SECOND -> replaceFragment(
                ScanQrFragment()
            )
            BottomNavigation.THIRD -> {
                if (needReloadNotification) {
                    needReloadNotification = false
                    LogCat.d("needResetFragment")
                    replaceFragmentReset(NotificationFragment())
                } else {
                    LogCat.d("not needResetFragment")

                    replaceFragment(NotificationFragment())
                }
            }
            BottomNavigation.FOURTH -> replaceFragment(
                ProfileFragment()
            )
        }
    }

    /**
     * replace removes whatever is in the container and adds a new instance tagged with its class
     * name. Unlike replaceFragment it never reuses an existing instance, which is why the language
     * flags route here.
     */
    private fun replaceFragmentReset(fragment: Fragment, bundle: Bundle? = null) {
        bundle?.let {
            fragment.arguments = it
        }
        val tagFragmentName = fragment.javaClass.name

        val transaction = childFragmentManager
            .beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment, tagFragmentName)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(tagFragmentName)
        transaction.commit()
    }


    // Xử lý cập nhật hiện ẩn số thông báo chưa đọc trên menu cho đúng
    private fun handleShowBottomNavigation() {
        if (AuthService.isLogin()) {
            myBtnNav.showNotification()
        } else {
            myBtnNav.hideNotification()
        }
    }


    // ứng với mỗi bottomtabview final 1 fragment
    private fun replaceFragment(
        fragment: Fragment,
        bundle: Bundle? = null
    ) {
        bundle?.let {
            fragment.arguments = it
        }
        val tagFragmentName = fragment.javaClass.name

        // popBackStackImmediate with flags 0 pops the entries above the latest one with this name
        // and returns true if anything was popped. Example: with the stack [Landing, Scan],
        // choosing Landing pops Scan and returns true. With [Landing], choosing Scan returns
        // false, no tag is found, and Scan is added. If the named entry is already on top, nothing
        // is popped, but the tag is found and nothing is added. In the reuse cases the new
        // instance passed in is dropped.
        val backStateName = fragment.javaClass.name
        val fragmentPopped = childFragmentManager
            .popBackStackImmediate(backStateName, 0)

        if (!fragmentPopped && childFragmentManager.findFragmentByTag(tagFragmentName) == null) { //fragment not in back stack, create it.
            val transaction = childFragmentManager
                .beginTransaction()
            // add rather than replace keeps the earlier tab fragments in the container underneath,
            // so popping back to them restores their state.
            transaction.add(R.id.fragmentContainer, fragment, tagFragmentName)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.addToBackStack(tagFragmentName)
            transaction.commit()
        }

    }


    //nếu lực không connect server drawable out baseLiner ở Detail
    private fun showServerMaintenance() {
        val rootLayout =
            childFragmentManager.fragments[0].requireActivity()
                .findViewById<View>(R.id.layoutNoSecurever2)
        rootLayout.apply {
            visible()
        }
    }

    private fun hideServerMaintenance() {
        val rootLayout =
            childFragmentManager.fragments[0].requireActivity()
                .findViewById<View>(R.id.layoutNoSecurever2)
        rootLayout.apply {
            gone()
        }
    }


    private fun getTestApi() {

        eventViewModel.getEvent().observe(this, Observer { state ->

            when (state) {
                is Lce.Loading<*> -> progressBar(state.boolean)
                is Lce.Error<*> -> {
                }
                is Lce.Success<*> -> {

                    (state.packet as Result.EventResult).pagedList?.let {

                    }
                }
            }
        })

    }

    private fun scanQR(
        requestCode: Int,
        resultCode: Int,
        result: Intent?
    ) {

        //Nếu không có lổi
        if (resultCode == Activity.RESULT_OK) {
            try {
                //xử lý kết quả trả về có dữ liệu hay không ....
                val scanningResult: IntentResult =
                    IntentIntegrator.parseActivityResult(requestCode, resultCode, result)

                // //truyền đường dẫn chuyễn qua webview
                val direction =
                    HomeFragmentDirections.actionHomeFragmentToWebViewFragment(
                        getURL(scanningResult.contents)
                    )
                findNavController().navigate(direction)

                // By this point navigation to the web view has already happened, so the dialog's
                // Close action, which pops the nav back stack, removes it again.
                if (scanningResult.contents.isEmpty()) {
                    errorQR()
                }
            } catch (e: NumberFormatException) {
                LogCat.e(e.message)
            } catch (e: IllegalAccessException) {
                LogCat.e(e.message)
            } catch (e: NullPointerException) {
                LogCat.e(e.message)
            } catch (e: Exception) {
                LogCat.e(e.message)
            }
        }
    }

    private fun errorQR() {
        val typeDialog = TypeDialog.DIALOG_1_BUTTON
        typeDialog.apply {
            message = "Vui lòng thử lại"
            title = "Mã QR không đúng định dạng"
            resImage = R.drawable.ic_scan_error
            btnMessage = "Đóng"
            action = {
                findNavController().popBackStack()
                dialog.dismiss()
            }
        }.apply {
            // The title color is set on the dialog's own view before showDialog displays it.
            dialog.findViewById<TextView>(R.id.tvTitle)
                .setTextColor(resources.getColor(R.color.colorErrorQR))
            dialog.showDialog(
                typeDialog
            )
        }
    }

    private fun getURL(url: String? = null): String {
        // The session token goes only to the app's own server; any other address opens as scanned.
        return if (AuthService.isLogin() && Uri.parse(url ?: "").host == Uri.parse(Constants.REQUEST_ENVIRONMENT).host) {
            "$url&token=${AuthService.token}&gender=${user?.gender}"
        } else {
            "$url"
        }
    }

    /**
     * The no-network layout is looked up in the host activity through the first child fragment.
     * When there is no child yet, fragments[0] throws, and the try blocks catch this and only log
     * it.
     */
    override fun onNetworkChange(isConnected: Boolean, typeNetwork: Int) {
        if (!isConnected) {
            try {
                //show layout non wifi ở Detail

                val rootLayout =
                    childFragmentManager.fragments[0].requireActivity()
                        .findViewById<View>(R.id.layoutNoWifiver2)
                rootLayout.apply {
                    visible()
                }
            } catch (e: Exception) {
                Log.d("isnotconnected", "$e")
            }
        } else {
            // có wifi ko show layout non wifi nữa
            try {
                // On reconnect, the result callback, the fragment result listener and the tab
                // callback are registered again before the offline layout is hidden.
                initViewModel()
                initBottomNavigation()
                //hide layout non wifi
                val rootLayout =
                    childFragmentManager.fragments[0].requireActivity()
                        .findViewById<View>(R.id.layoutNoWifiver2)
                rootLayout.apply {
                    gone()
                }
            } catch (e: Exception) {
                Log.d("isnotconnected", "$e")
            }
        }
    }

}
