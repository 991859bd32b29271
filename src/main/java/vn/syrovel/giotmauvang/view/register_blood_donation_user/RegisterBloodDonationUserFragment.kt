/*
 * Hosts a two-page registration pager that cannot be swiped, whose second page depends on whether
 * an encoded event arrived in the arguments. initView builds the pager before wiring the first
 * page's completeness callback, because that wiring reads the adapter the pager setup installs.
 * The step icons move the pager and set the progress bar. The header back button and the system
 * back press both open a confirmation dialog before popping the navigation back stack.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user

import android.view.View
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.NonSwipeViewPager
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step1_user.RegisterStep1UserFragment
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user.RegisterStep2UserFragment
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile.RegisterStep2UserProfileFragment

class RegisterBloodDonationUserFragment : BaseFragment() {
    /**
     * Read from the arguments on first access; null selects the profile pager, any string selects
     * the event pager.
     */
    val events by lazy {
        arguments?.getString("EVENT_INFOR")
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_register_blood_donation_user
    }

    override fun initViewModel() {

    }

    override fun initView() {
       setViewByCase()
        checkNextPageFragment()
    }

    override fun clickView() {
        requireView().findViewById<View>(R.id.ivStep1).setOnClickListener {
            stepListener({
                requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).setCurrentItem(0, true)
            }, 0)
        }
        requireView().findViewById<View>(R.id.ivStep2).setOnClickListener {
            stepListener({
                requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).setCurrentItem(1, true)
            }, 100)
        }

        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick {
            backToHome()
        }
        // Registered with this fragment as lifecycle owner, so the system back press is
        // intercepted only while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            backToHome()
        }
    }

    private fun setViewByCase() {
        if (events == null) {
            initPagerByProfile()
        } else {
            initPager()
        }
    }

    private fun backToHome() {
        dialog2Button(R.drawable.ic_back_form,getString(R.string.IHP_POPUP_CONFIRM_LEAVE),getString(R.string.IHP_NOTE_LOST_INFO),getString(R.string.IHP_BUTTON_ACCEPT), unit = {
            findNavController().popBackStack()
        })
    }

    private fun checkNextPageFragment() {
        val adapter = requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter
        // Both pager setups are meant to put a RegisterStep1UserFragment at index 0, which this
        // cast relies on.
        val step1UserFragment = adapter.getFragmentAt(0) as RegisterStep1UserFragment
        step1UserFragment.checkFullFieldCallback = {
            if (it) {
                requireView().findViewById<View>(R.id.ivStep2).enable()
            } else {
                requireView().findViewById<View>(R.id.ivStep2).disable()
            }
        }
    }

    /**
     * The bar is updated before the page switch runs, so it shows 0 on the first step and 100 on
     * the second.
     */
    private fun stepListener(handleRegisterLayout: () -> Unit, pbStepInt: Int) {
        requireView().findViewById<ProgressBar>(R.id.pbStep).progress = pbStepInt
        handleRegisterLayout.invoke()
    }

    private fun initPager() {
        val myFragmentPagerAdapter = MainViewPagerAdapter(childFragmentManager)
        val event = JSON.decode(events,Events::class.java)
        event?.let { myFragmentPagerAdapter.addFragment(RegisterStep1UserFragment(), "",0) }
        // The string is decoded a second time, and that Events instance goes to the second page's
        // constructor.
        val event1 = JSON.decode(events,Events::class.java)
        event1?.let { myFragmentPagerAdapter.addFragment(RegisterStep2UserFragment(event1), "",1) }
        requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter = myFragmentPagerAdapter
        // With two pages, a limit of 2 keeps both pages' views attached, so the first page and its
        // callback stay in place when moving between steps.
        requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).offscreenPageLimit = 2
    }

    /**
     * Used when no event is passed; here the second page is the profile variant, which takes no
     * constructor arguments.
     */
    private fun initPagerByProfile() {
        val myFragmentPagerAdapter = MainViewPagerAdapter(childFragmentManager)
        myFragmentPagerAdapter.addFragment(RegisterStep1UserFragment(), "",0)
        myFragmentPagerAdapter.addFragment(RegisterStep2UserProfileFragment(), "",1)
        requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter = myFragmentPagerAdapter
        requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).offscreenPageLimit = 2
    }




}
