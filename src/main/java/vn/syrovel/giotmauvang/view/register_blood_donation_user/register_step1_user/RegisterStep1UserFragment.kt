/*
 * Runs one questionnaire step of a blood donation registration flow. Questions arrive as states
 * observed on a RegisterBloodDonationViewModel and are shown in a QuestListView. That view reports
 * whether every question is answered, which the fragment stores and passes to
 * checkFullFieldCallback. Submit is allowed only when answering is complete; it then moves the
 * activity's ViewPager forward and marks progress.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step1_user

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.fragment_step2_user.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.QuestListView
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserViewModel

class RegisterStep1UserFragment : BaseFragment() {
    /**
     * Stays false until the question list reports it is finished, and it is the only gate on
     * submit.
     */
    private var isCompleteAnswers: Boolean = false
    private val registerBloodDonationViewModel = RegisterBloodDonationViewModel()
    /**
     * Defaults to a no-op, so completeness can be reported even if the host never assigns a
     * listener.
     */
    var checkFullFieldCallback: ((Boolean) -> Unit) = {}

    private val registerBloodDonationUserViewModel: RegisterBloodDonationUserViewModel
        by viewModels(factoryProducer = { ViewModelFactory(requireContext()) })

    override fun initViewModel() {
        registerBloodDonationViewModel.questionAction.observe(this) {
            handleStateGetQuestion(it)
        }
    }

    override fun clickView() {
        btnSubmit.setOnClickListener {
            if (isCompleteAnswers) {
                setUpNextPage()
                getAnswerFromList()
            } else {
                Toast.makeText(requireContext(), getString(R.string.IHP_HEALTH_FORM_NOT_FILLED), Toast.LENGTH_SHORT).show()
            }
        }

        (qlvTest as QuestListView).setNotFinishedAnswering { isFinished ->
            isCompleteAnswers = isFinished
            checkFullFieldCallback(isFinished)
        }
    }

    private fun setUpNextPage() {
        // Returns early if the activity or pager is missing; otherwise the page index goes up by
        // one, for example from 0 to 1.
        val position = activity?.findViewById<ViewPager>(R.id.vpAll)?.currentItem ?: return
        activity?.findViewById<ViewPager>(R.id.vpAll)?.currentItem = position + 1
        // Fills the left progress bar and tints the step-2 icon to show that the next step is
        // active.
        activity?.findViewById<ProgressBar>(R.id.pbLeftBar)?.progress = 100
        activity?.findViewById<ImageView>(R.id.ivStep2)?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
    }

    override fun initView() {

    }

    private fun handleStateGetQuestion(it: State) {
        when (it) {
            is State.Success -> {
                // The response data is decoded as an array of Question and turned into a list
                // before building the question rows.
                val mList = JSON.decodeToList(it.response.data(), Array<Question>::class.java)
                qlvTest.createQuestion(mList.toList())
            }
            is State.Loading -> {
                // The state's flag turns the loading indicator on or off.
                progressBar(it.boolean)
            }
            is State.Error -> {
                Toast.makeText(requireContext(), getString(R.string.COMMON_SYSTEM_BUSY), Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
            }
        }
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_step2_user
    }

    fun getAnswerFromList(): String {
        // Reads the answers straight from the list view at call time, so the result reflects its
        // current selections.
        return qlvTest.getAnswer()
    }
}
