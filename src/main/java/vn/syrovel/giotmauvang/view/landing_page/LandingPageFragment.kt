/*
 * Shows the home landing screen: a vertical list made of a top banner, a middle event carousel and
 * a bottom section, plus a Vietnamese/English switch and buttons that navigate elsewhere. initView
 * first applies the stored language, which restyles the switch, saves the locale, attaches the
 * list and relabels the activity's bottom navigation. Clicking an event checks login and the
 * cached user before it opens a form, shows a refusal dialog, or starts a contract request whose
 * State updates drive a dialog, a progress bar or navigation. All views are found through view!!,
 * so every method here must run while the fragment's view exists.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.Language
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.RequestBD
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.util.ViewPagerAdapter
import vn.syrovel.giotmauvang.view.home.HomeFragment
import vn.syrovel.giotmauvang.view.registered_form.RegisteredBloodFormViewModel

/**
 * listEvent is read when the carousel adapters are built during construction, so the events must
 * be passed in the constructor. Later changes to this field reach only the "read more" bundle.
 */
class LandingPageFragment(private var listEvent: List<Events> = emptyList(), val notification: List<Notification> = emptyList(), private val homeFragment: HomeFragment? = null) : BaseFragment() {
    override fun initIdLayoutFragment() = R.layout.fragment_landing_page
    override fun initViewModel() = Unit

    /**
     * The view model is created directly as a plain field, so it lives exactly as long as this
     * fragment instance.
     */
    private val registeredBloodFormViewModel = RegisteredBloodFormViewModel()

    // Cached user info; null when the cache can't be read
    private val user by lazy {
        // Because this is lazy, the cache is read once, on the first event click. Later changes to
        // "userInfo" are not seen by this fragment.
        try {
            (JSON.decode(
                DataAccess.get("userInfo").toString(),
                User::class.java
            ))
        } catch (ex: BaseException.CacheException) {
            LogCat.e(ex.message)
            null
        }
    }

    /**
     * Each carousel item click is routed to checkRegisterBloodDonation with the clicked event.
     */
    private val adapter = ViewPagerAdapter(listEvent).apply {
        onItemClicked = {
            checkRegisterBloodDonation(it)
        }
    }
    /**
     * Built on first use, which is the first initRecyclerView call. Its register action goes to
     * the same destination as btnRegisterLandingPage.
     */
    private val landingTopViewAdapter: LandingTopViewAdapter by lazy {
        LandingTopViewAdapter().apply {
            clickRegister = {
                findNavController().navigate(R.id.action_homeFragment_to_registerBloodDonation)
            }
        }
    }
    /**
     * "Read more" sends the whole event list, JSON-encoded under the key "ListEvent", to the
     * calendar screen.
     */
    private val landingMidViewPager = LandingMidViewAdapter(listEvent, adapter).apply {
        clickReadMore = {
            findNavController().navigate(
                R.id.action_homeFragment_to_calendarDonationFragment,
                bundleOf("ListEvent" to JSON.encode(this@LandingPageFragment.listEvent)))
        }
    }

    private val landingBottomViewAdapter = LandingBottomViewAdapter()

    /**
     * Built once and reused, so re-attaching it after a language change keeps the same adapter
     * instances and their data.
     */
    private val landingConcatAdapter: ConcatAdapter by lazy {
        ConcatAdapter(
            landingTopViewAdapter,
            landingMidViewPager,
            landingBottomViewAdapter
        )
    }


    /**
     * setLanguage already attaches the list through initSettingLanguage, so the call after it
     * attaches the same ConcatAdapter a second time.
     */
    override fun initView() {
        setLanguage()
        initRecyclerView()
    }

    /**
     * Each button only navigates. These actions are defined from the home destination, so the
     * navigation depends on that being the current destination.
     */
    override fun clickView() {
        view!!.findViewById<AppCompatButton>(R.id.btnUnRegisterLandingPage).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_cancelAppointmentFragment)
        }
        view!!.findViewById<AppCompatButton>(R.id.btnRegisterLandingPage).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_registerBloodDonation)
        }
        view!!.findViewById<AppCompatButton>(R.id.btnNewLDP).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_newHomeFragment)
        }
    }

    /**
     * The stored language is looked up through Language.find. Only a result whose code equals
     * Vietnamese picks Vietnamese; every other result, including the lookup for a missing value,
     * falls back to English. The tap listeners switch the language immediately, without restarting
     * the screen.
     */
    private fun setLanguage() {
        val type = LocaleHelper.getLanguage(requireContext())
        if (Language.find(type ?: "").code == Language.VIETNAM.code) {
            initSettingLanguage(TYPE_VIETNAM)
        } else {
            initSettingLanguage(TYPE_ENGLISH)
        }
        view!!.findViewById<TextView>(R.id.tvVi).onClick {
            initSettingLanguage(TYPE_VIETNAM)
        }
        view!!.findViewById<TextView>(R.id.tvEn).onClick {
            initSettingLanguage(TYPE_ENGLISH)
        }

    }

    /**
     * The chosen label gets the semibold font at sp12 and the other label gets the regular font at
     * sp10. The locale is then saved, and the list and bottom navigation are refreshed so their
     * text is re-read. Any value other than the two constants does nothing.
     */
    private fun initSettingLanguage(typeLanguage: Int) {
        when (typeLanguage) {
            TYPE_VIETNAM -> {
                view!!.findViewById<TextView>(R.id.tvVi)
                    .setTypeface(
                        ResourcesCompat.getFont(
                            requireContext(),
                            R.font.sf_pro_display_semibold
                        )
                    )
                view!!.findViewById<TextView>(R.id.tvEn)
                    .setTypeface(
                        ResourcesCompat.getFont(
                            requireContext(),
                            R.font.sf_pro_display_regular
                        )
                    )
                view!!.findViewById<TextView>(R.id.tvVi)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp12))
                view!!.findViewById<TextView>(R.id.tvEn)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp10))

                LocaleHelper.setLocale(requireContext(), Language.VIETNAM.code)
                initRecyclerView()
                initBottomNavigation()
            }
            TYPE_ENGLISH -> {
                view!!.findViewById<TextView>(R.id.tvEn)
                    .setTypeface(
                        ResourcesCompat.getFont(
                            requireContext(),
                            R.font.sf_pro_display_semibold
                        )
                    )
                view!!.findViewById<TextView>(R.id.tvVi)
                    .setTypeface(
                        ResourcesCompat.getFont(
                            requireContext(),
                            R.font.sf_pro_display_regular
                        )
                    )
                view!!.findViewById<TextView>(R.id.tvEn)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp12))
                view!!.findViewById<TextView>(R.id.tvVi)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp10))

                LocaleHelper.setLocale(requireContext(), Language.ENGLISH.code)
                initRecyclerView()
                initBottomNavigation()
            }
        }
    }

    /**
     * The bottom navigation belongs to the activity, so requireActivity throws if the fragment is
     * detached. Labels are read from resources again so they follow the locale just set.
     */
    private fun initBottomNavigation() {
        val bottomNavi: BottomNavigation =
            requireActivity().findViewById(R.id.myBtnNav)

        bottomNavi.findViewById<TextView>(R.id.tvFirst)
            .setText(resources.getString(R.string.IHP_TAB_HOME))
        bottomNavi.findViewById<TextView>(R.id.tvSecond)
            .setText(resources.getString(R.string.IHP_HEADER_QR_CODE))
        bottomNavi.findViewById<TextView>(R.id.tvThird)
            .setText(resources.getString(R.string.IHP_TAB_PROFILE))
    }

    /**
     * A new LinearLayoutManager is created on every call, which covers the initial setup and each
     * language switch.
     */
    private fun initRecyclerView() {
        val rvLanding = view!!.findViewById<RecyclerView>(R.id.rvLanding)

        rvLanding.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Order is the on-screen order: top, then mid, then bottom. Each call reattaches the same
        // ConcatAdapter wrapping the three adapter instances.
        rvLanding.adapter = landingConcatAdapter
    }

    /**
     * A logged-in user whose cached requestBD equals NOT_ENABLE's status is refused with a dialog.
     * Any other logged-in case, including a null cached user, goes to the contract request. A
     * guest goes straight to the registration form with the event JSON under "EVENT_INFOR".
     */
    private fun checkRegisterBloodDonation(events: Events) {
        if (AuthService.isLogin()) {
            if (user != null && user?.requestBD == RequestBD.NOT_ENABLE.status) {
                showDialogNotBlood()
            } else {
                // Each click observes a new LiveData, and observing it starts the contract
                // request.
                registeredBloodFormViewModel.getContractRequestAction().observe(
                    this,
                    Observer { handleStateGetContractRequest(it, events) })
            }
        } else {
            findNavController().navigate(
                R.id.action_homeFragment_to_registerBloodDonationFragment,
                bundleOf("EVENT_INFOR" to JSON.encode(events))
            )
        }
    }

    /**
     * The message is the error text, a space, then delayBD formatted as dd/MM/yyyy. The accept
     * callback is empty, so the button only closes the dialog.
     */
    private fun showDialogNotBlood() {
        dialog1Button(
            R.drawable.image_register_blood_disable,
            resources.getString(R.string.IHP_POP_REGISTER_BLOOD_DONATION),
            resources.getString(R.string.IHP_ERROR_REGISTER_BLOOD_DONATION) + " " + Times.format(
                user?.delayBD,
                "dd/MM/yyyy"
            ),
            resources.getString(R.string.IHP_BUTTON_ACCEPT)
        ) {

        }
    }

    /**
     * Success shows the one-form-only dialog, and Loading toggles the progress bar with
     * state.boolean. Error opens the logged-in user's registration form for the event. Any other
     * State is ignored.
     */
    private fun handleStateGetContractRequest(state: State, events: Events) {
        when (state) {
            is State.Success -> {
                dialog1Button(
                    R.drawable.image_register_blood_enable,
                    resources.getString(R.string.IHP_BUTTON_REGISTER_2),
                    resources.getString(R.string.IHP_ONE_FORM_ONLY),
                    resources.getString(R.string.IHP_BUTTON_ACCEPT)
                ) {
                }
            }

            is State.Loading -> {
                progressBar(state.boolean)
            }

            is State.Error -> {
                findNavController().navigate(
                    R.id.action_homeFragment_to_registerBloodDonationUserFragment,
                    bundleOf("EVENT_INFOR" to JSON.encode(events))
                )
            }

            else -> {}
        }
    }

    /**
     * These constants are the only values initSettingLanguage acts on.
     */
    companion object {
        private const val TYPE_VIETNAM = 1
        private const val TYPE_ENGLISH = 2
    }
}
