/*
 * Shows the health questionnaire and lets the user past it only once every question is answered.
 * Questions come in as State values from the view model's questionAction, and each Success fills
 * the qlvTest list. The list's completion flag is kept in isCompleteAnswers and passed on through
 * checkFullFieldCallback, which the host sets. Next refreshes the identity step in the activity's
 * vpAll pager first and only then calls clickNextPage.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step2

import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.fragment_register_step2.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part1.ConfirmIdentifyFragment

class RegisterStep2Fragment : BaseFragment() {

    /**
     * Decoded from the JSON string under the "User" argument on first access, not when the
     * fragment is created.
     */
    val user: User by lazy { JSON.decode(arguments?.getString("User"), User::class.java) }
    /**
     * Starts false, so Next proceeds only once the question list reports every answer filled.
     */
    private var isCompleteAnswers = false

    // View model
    private val registerBloodDonationViewModel = RegisterBloodDonationViewModel()

    override fun initViewModel() {
        registerBloodDonationViewModel.questionAction.observe(this, Observer {
            handleStateGetQuestion(it)
        })
    }

    override fun initView() {
        // Reports "not complete" at start so the host's state matches the initial false of
        // isCompleteAnswers.
        checkFullFieldCallback(false)
    }

    override fun clickView() {
        // The list calls this with its current completion flag; the flag both gates Next and is
        // forwarded to the host.
        qlvTest.setNotFinishedAnswering {
            isCompleteAnswers = it
            checkFullFieldCallback(it)
        }
        btnNext.setOnClickListener {
            if (isCompleteAnswers) {
                setUpNextPage()
                getAnswerFromList()
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.IHP_HEALTH_FORM_NOT_FILLED),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Hook the host assigns to advance the pager; the default does nothing.
     */
    var clickNextPage: () -> Unit = {}

    /**
     * Hook the host assigns to learn whether all answers are filled; the default does nothing.
     */
    var checkFullFieldCallback: (Boolean) -> Unit = {}

    private fun setUpNextPage() {
        val viewPager = activity?.findViewById<ViewPager>(R.id.vpAll)
        // Without the vpAll pager in the activity the click neither refreshes step 3 nor advances.
        if (viewPager != null) {
            notifyStep3()
            clickNextPage()
        }

    }

    private fun handleStateGetQuestion(state: State) {
        when (state) {
            is State.Success -> {
                // The response data is read as a JSON array of Question and handed to the list as
                // a List.
                val list = JSON.decodeToList(state.response.data(), Array<Question>::class.java)
                qlvTest.createQuestion(list.toList())
            }
            is State.Loading -> {
                // The Loading state's flag shows or hides the progress bar.
                progressBar(state.boolean)
            }
            is State.Error -> {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.COMMON_SYSTEM_BUSY),
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {}
        }
    }

    fun getAnswerFromList(): String {
        return qlvTest.getAnswer()
    }

    private fun notifyStep3() {
        val viewPager = activity?.findViewById<ViewPager>(R.id.vpAll)
        val adapter = viewPager?.adapter
        // The page at index 2 is the identity confirmation step
        val comfirmIdentify = (adapter as MainViewPagerAdapter).getFragmentAt(
            2
        ) as ConfirmIdentifyFragment
        comfirmIdentify.reloadData()
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_register_step2
    }
}
