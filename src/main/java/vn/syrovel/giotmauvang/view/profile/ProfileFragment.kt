/*
 * Shows the profile tab. It puts the cached signed-in user into the log-out view model and
 * switches between a login prompt and the profile panel based on AuthService.isLogin. Its menu
 * rows are wired to navigation actions. initView runs the setup in a fixed order: view-model
 * state, the user, the uiState observer, login visibility and the language label, then reInitView,
 * which reloads every label from resources. Picking a language sets the locale through
 * LocaleHelper, notifies AppConfig listeners and relabels the screen. Logging out goes through a
 * confirmation dialog and the view model's LiveData, and on success clears cached user data.
 */
package vn.syrovel.giotmauvang.view.profile

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import java.util.Locale
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.Language
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.DialogLanguage
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.SharedPreferencesManager
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile.RegisterUserProfileViewModel

class ProfileFragment : BaseFragment() {

    /**
     * Fragment-scoped view model. Its uiState drives loading, errors and QR navigation, and it
     * also holds the user and the gift exchange data that toQRExchangeCodeFragment encodes.
     */
    internal val viewModel: LogOutViewModel by viewModels { ViewModelFactory(requireContext()) }

    /**
     * Decoded once, on first access, from the "userInfo" cache entry. A CacheException yields null
     * instead of propagating, and later changes to the cache are not seen through this property.
     */
    private val user: User? by lazy {
        try {
            JSON.decode(DataAccess["userInfo"].toString(), User::class.java)
        } catch (e: BaseException.CacheException) {
            null
        }
    }

    private var listEvent = mutableListOf<Events>()

    private var isVietnamese = true

    /**
     * Same read-once pattern as user, decoding the "notification" cache entry into a list, with
     * null on a CacheException.
     */
    private val listNotification: List<Notification>? by lazy {
        try {
            JSON.decodeToList(DataAccess["notification"].toString(), Array<Notification>::class.java)
        } catch (e: BaseException.CacheException) {
            null
        }
    }

    private val registerUserProfileViewModel: RegisterUserProfileViewModel by viewModels { ViewModelFactory(requireContext()) }
    override fun initIdLayoutFragment(): Int = R.layout.fragment_profile

    /**
     * Derived from the default locale only: any language code other than Language.VIETNAM.code
     * gives "English", and otherwise the second label is used.
     */
    private val language by lazy {
        val locale = Locale.getDefault()
        if (locale.language != Language.VIETNAM.code) "English" else "Ti\u00ea\u0301ng Vi\u00ea\u0323t"
    }


    /**
     * Collects uiState in lifecycleScope, so collection lasts as long as the fragment's lifecycle.
     * Each one-shot field (error message, toQRCode, toQRCodeExpired) is reset in the view model
     * after it is acted on, so a later emission carrying other changes does not repeat the dialog
     * or the navigation.
     */
    private fun observeViewModel() {
        lifecycleScope.launch {
            viewModel.uiState
                .onEach { state ->
                    // Handle state changes
                    state.errorMessage?.let { errorMessage ->
                        if (errorMessage.isNotBlank()) {
                            LogCat.d("uiState.errorMessage ${state.errorMessage}")
                            handleShowResponseError(state.errorMessage) {
                            }
                            // Clearing to null ends the one-shot error; otherwise the next state
                            // emission would show the same message again.
                            viewModel.updateErrorMessage(null)
                        }
                    }
                    progressBar(state.isLoading)
                    // Set by the view model after callCheckBloodBagId (started from
                    // handleExchangeGiftClick). The expired case below goes to the same
                    // destination with the flag set to true.
                    if (state.toQRCode) {
                        toQRExchangeCodeFragment(false)
                        viewModel.updateToQRCode(false)
                    }
                    
                    if (state.toQRCodeExpired) {
                        toQRExchangeCodeFragment(true)
                        viewModel.updateToQRCodeExpired(false)
                    }
                }
                .catch { e ->
                    // Handle exceptions
                    LogCat.d("exception $e")
                }
                .collect() // Collect the Flow
        }
    }

    /**
     * The destination receives the gift exchange as a JSON string under "GIFT_EXCHANGE" and the
     * expiry flag under "IS_EXPIRED".
     */
    private fun toQRExchangeCodeFragment(isExpired: Boolean){
        val bundle = bundleOf(
            "GIFT_EXCHANGE" to JSON.encode(viewModel.getGiftExchange()),
            "IS_EXPIRED" to isExpired
        )
        findNavController().navigate(R.id.action_homeFragment_to_redeemQRFragment, bundle)
    }

    override fun initViewModel() {
    }

    /**
     * initUiState and initUser run before observeViewModel, so the first collected state already
     * reflects the reset state and the current user. reInitView runs last and rewrites the labels,
     * including the version text set just above.
     */
    override fun initView() {
        initUiState()
        initUser()
        observeViewModel() // Call observeViewModel from initView
        checkLogin()
        setNotification()
        showLanguage()

        // Set user name safely
        try {
            // Reads the cache again instead of using the lazy user property. On a CacheException
            // the name keeps the layout's text and the error is only logged.
            requireView().findViewById<TextView>(R.id.tvNameUsers).text =
                JSON.decode(DataAccess["userInfo"].toString(), User::class.java)?.name
        } catch (e: BaseException.CacheException) {
            LogCat.e(e.message)
        }

        // Set app version
        requireView().findViewById<TextView>(R.id.tvAppVersion).text = getAppVersion()

        reInitView()
    }

    private fun initUser() {
        viewModel.user = user
    }

    private fun initUiState() {
        viewModel.initUiState()
    }

    /**
     * Reads the stored choice through LocaleHelper and records it in isVietnamese. onResume calls
     * it again, so the label is refreshed when the screen comes back into view.
     */
    private fun showLanguage() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        if (isVietnamese) {
            requireView().findViewById<TextView>(R.id.tvLang).text ="Ti\u00ea\u0301ng Vi\u00ea\u0323t"
        } else {
            requireView().findViewById<TextView>(R.id.tvLang).text ="English"
        }
    }

    override fun onResume() {
        super.onResume()
        showLanguage()
    }

    /**
     * Most rows navigate directly. Log out first asks for confirmation, the notification row
     * switches the bottom-navigation tab instead of navigating, and the language row opens a
     * picker dialog.
     */
    override fun clickView() {

        //thong tin ca nhan
        requireView().findViewById<TextView>(R.id.tvViewPersonalInformation).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_informationFragment)
        }

        //giay chung nhan hien mau
        requireView().findViewById<TextView>(R.id.tvCertificate).onClick {
            findNavController().navigate(R.id.action_myProfileFragment_to_certificateFragment)
        }

        //lich hen cua toi
        requireView().findViewById<TextView>(R.id.tvMyAppointment).onClick {
            findNavController().navigate(R.id.action_myProfileFragment_to_myAppointmentFragment)
        }

        //lich su hien mau
        requireView().findViewById<TextView>(R.id.tvHistory).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_donationHistoryFragment)
        }

        requireView().findViewById<TextView>(R.id.tvSettings).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_settingNotificationFragment)
        }

        //huy lich hen
        requireView().findViewById<ImageView>(R.id.ivCancelBD).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_cancelAppointmentFragment)
        }

        requireView().findViewById<ImageView>(R.id.ivExchangeGift).onClick {
            handleExchangeGiftClick()
        }

        //dich vu
        requireView().findViewById<TextView>(R.id.tvServices).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_servicesFragment)
        }

        //faq
        requireView().findViewById<TextView>(R.id.tvFAQ).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_faqFragment)
        }

        requireView().findViewById<Button>(R.id.btnLogin).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_loginFragment)
        }

        requireView().findViewById<TextView>(R.id.tvLogOut).onClick {
            logOut()
        }

        requireView().findViewById<TextView>(R.id.tvNotification).onClick {
            toNotification()
        }
        requireView().findViewById<TextView>(R.id.tvLang).onClick {
            dialogLanguage()
        }
    }

    /**
     * When the view model asks for a check, the result arrives later through the toQRCode or
     * toQRCodeExpired flags handled in observeViewModel; otherwise the redeem screen opens
     * straight away.
     */
    private fun handleExchangeGiftClick(){
        if (viewModel.shouldCallCheckBloodBag(requireContext())) {
            viewModel.callCheckBloodBagId()
        } else {
            toRedeemGiftFragment()
        }
    }

    private fun toRedeemGiftFragment(){
        findNavController().navigate(R.id.action_homeFragment_to_redeemGiftFragment)
    }


    /**
     * Finds the activity's BottomNavigation and switches tabs only when its positionTab is
     * non-null. Any exception is printed and swallowed, so the tap then simply does nothing.
     */
    private fun toNotification() {
        try {
            val pos = activity?.findViewById<BottomNavigation>(R.id.myBtnNav)?.positionTab
            if (pos != null)
                activity?.findViewById<BottomNavigation>(R.id.myBtnNav)?.changeToNotificationFragment()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The callback receives the chosen label and its index. The locale is changed only when the
     * label differs from the current tvLang text, so choosing the current language again does
     * nothing.
     */
    private fun dialogLanguage() {
        val listLang = listOf("English","Ti\u00ea\u0301ng Vi\u00ea\u0323t")
        val language = DialogLanguage(requireContext(), listLang,"")
        language.setClickView { it, int ->
            if (requireView().findViewById<TextView>(R.id.tvLang).text != it) {
                requireView().findViewById<TextView>(R.id.tvLang).text =it
                setLang(it)
            }
        }
        language.show()
    }

    /**
     * Only an exact "English" selects English; any other string, such as the second dialog entry
     * at index 1, falls to the Vietnamese branch. Both branches notify AppConfig listeners before
     * reInitView relabels the screen.
     */
    private fun setLang(it: String) {
        Log.d("checkrunable", it)
        when (it) {
            "English" -> {
                LocaleHelper.setLocale(requireContext(), Language.ENGLISH.code)
                notifyLanguageChanged()
            }

            else -> {
                LocaleHelper.setLocale(requireContext(), Language.VIETNAM.code)
                notifyLanguageChanged()
            }
        }
        reInitView()
    }

    private fun notifyLanguageChanged() {
        AppConfig.instance.notifyLanguageChanged.invoke()
    }

    /**
     * Rewrites every visible label, including the four tabs of the activity's bottom navigation,
     * from string resources. This lets a locale change show on screen without recreating the
     * fragment, and it is also run at the end of initView.
     */
    @SuppressLint("SetTextI18n")
    private fun reInitView(){
        //bottom
        requireActivity().findViewById<BottomNavigation>(R.id.myBtnNav).let {
            it.findViewById<TextView>(R.id.tvFirst).text = resources.getString(R.string.IHP_TAB_HOME)
            it.findViewById<TextView>(R.id.tvSecond).text = resources.getString(R.string.IHP_HEADER_QR_CODE)
            it.findViewById<TextView>(R.id.tvThird).text = resources.getString(R.string.IHP_HEADER_NOTIFICATION)
            it.findViewById<TextView>(R.id.tvFourth).text = resources.getString(R.string.IHP_TAB_PROFILE)
        }

        //profile
        requireView().findViewById<TextView>(R.id.tvLogOut).text = resources.getString(R.string.IHP_BUTTON_LOG_OUT)
        requireView().findViewById<TextView>(R.id.tvHotline).text = resources.getString(R.string.IHP_DONATION_HOTLINE)
        requireView().findViewById<TextView>(R.id.tvHistory).text = resources.getString(R.string.IHP_PROF_BLOOD_DONATE_HISTORY)
        requireView().findViewById<TextView>(R.id.tvCertificate).text = resources.getString(R.string.IHP_CERT_DONATE)
        requireView().findViewById<TextView>(R.id.tvMyAppointment).text = resources.getString(R.string.IHP_YOUR_APPOINTMENT)
        requireView().findViewById<TextView>(R.id.tvFAQ).text = resources.getString(R.string.IHP_FAQ)
        requireView().findViewById<TextView>(R.id.tvServices).text = resources.getString(R.string.IHP_SERVICES)

        //khong phai login
        requireView().findViewById<TextView>(R.id.tvCancelBD).text = resources.getString(R.string.IHP_POPUP_CANCEL_APPOINTMENT)
        requireView().findViewById<TextView>(R.id.tvLookupBD).text = resources.getString(R.string.IHP_SEARCH)
        requireView().findViewById<TextView>(R.id.tvCheckInBD).text = resources.getString(R.string.IHP_CHECKIN)
        requireView().findViewById<TextView>(R.id.tvRegisterBD).text = resources.getString(R.string.IHP_BUTTON_SUBMIT_FORM)
        requireView().findViewById<TextView>(R.id.tvViewPersonalInformation).text =
            resources.getString(R.string.IHP_VIEW_PERSONAL_INFORMATION)
        requireView().findViewById<TextView>(R.id.tvNotification).text = resources.getString(R.string.IHP_PROF_NOTI)
        requireView().findViewById<TextView>(R.id.tvLanguage).text = resources.getString(R.string.IHP_PROF_LANG)
        requireView().findViewById<TextView>(R.id.tvSettings).text = resources.getString(R.string.IHP_SETTING)
        requireView().findViewById<TextView>(R.id.tvExchangeGift).text = resources.getString(R.string.IHP_REDEEM)
        requireView().findViewById<TextView>(R.id.tvAppVersion).text = getAppVersion()
    }


    /**
     * The login prompt and the profile panel are always set to opposite visibility: when logged
     * out the prompt shows and clProfile is gone, and the reverse when logged in. It runs on setup
     * and again after a successful log-out.
     */
    private fun checkLogin() {
        val layoutLogin = requireView().findViewById<View>(R.id.layoutLogin)
        requireView().findViewById<View>(R.id.layoutLogin).visibility =
                if (!AuthService.isLogin()) View.VISIBLE else View.GONE

        layoutLogin.findViewById<TextView>(R.id.tvLoginPurpose).text = requireContext().getString(R.string.IHP_LOGIN_PURPOSE)
        layoutLogin.findViewById<Button>(R.id.btnLogin).text = requireContext().getString(R.string.IHP_BUTTON_LOGIN)

        requireView().findViewById<ConstraintLayout>(R.id.clProfile).visibility =
            if (!AuthService.isLogin()) View.GONE else View.VISIBLE
    }

    /**
     * Joins the COMMON_VERSION string, one space and the package's versionName. If versionName is
     * null, string concatenation produces the text "null" after the prefix.
     */
    private fun getAppVersion(): String {
        val version = getString(R.string.COMMON_VERSION)
        val pm = requireContext().packageManager
        val pInfo: PackageInfo = pm.getPackageInfo(requireContext().packageName, 0)
        var versionName = pInfo.versionName
        return version +" "+ versionName
    }

    /**
     * The lambda runs only when the user accepts the dialog; the message text is passed as an
     * empty string.
     */
    private fun logOut() {
        dialog2Button(
            R.drawable.image_logout,
            resources.getString(R.string.IHP_POPUP_CONFIRM_LOGOUT),
            "",
            resources.getString(R.string.IHP_BUTTON_ACCEPT)
        ) {
            logOutUser()
        }
    }

    /**
     * Observes the returned LiveData with the fragment as lifecycle owner and passes every emitted
     * state to handleLogOutUser.
     */
    private fun logOutUser() {
        viewModel.logOutUser().observe(this) {
            handleLogOutUser(it)
        }
    }

    /**
     * On success this sets the user type to -1, removes the "userInfo" cache key and saves an
     * empty gift exchange. It then re-runs checkLogin to swap the layouts, clears the merge pop-up
     * cache and tells login listeners the user is logged out. Loading only toggles the progress
     * bar; error and other states change nothing here.
     */
    private fun handleLogOutUser(state: State) {
        when (state) {
            is State.Success -> {
                AuthService.setTypeUser(-1)
                DataAccess.clearKey("userInfo")
                SharedPreferencesManager(requireContext()).saveGiftExchange("")
                checkLogin()
                AppConfig.instance.clearShowedMergePopUpCache()
                notifyUserLogOut()
            }

            is State.Loading -> {
                progressBar(state.boolean)
            }

            is State.Error -> {
                //Nothing
            }
            else -> {}
        }
    }

    /**
     * Invokes the shared AppConfig login listener with false, so any other screen that subscribed
     * can react to the log-out.
     */
    private fun notifyUserLogOut() {
        AppConfig.instance.notifyUserLogin.invoke(false)
    }

    private fun setNotification() {
    }

}
