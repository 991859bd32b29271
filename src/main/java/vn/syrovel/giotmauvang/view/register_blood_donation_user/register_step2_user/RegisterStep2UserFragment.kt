/*
 * The second step of a user's blood-donation registration, shown as a page of the activity's
 * ViewPager. It fills the event's date and place from the events object, lets the user pick a time
 * slot from a two-column grid, and on submit collects the step-one answers from page 0 of the same
 * pager. It then builds a UserSubmit and observes the view model's result. Success opens the
 * registered-form screen, Loading toggles progress, and server error codes become a one-button
 * dialog whose button navigates or dismisses. clickedPosition is written by the grid's click
 * callback and read by getUserTime, so it must stay a valid index into the decoded slot list.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user

import android.app.DatePickerDialog
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_step1_user.*
import kotlinx.android.synthetic.main.fragment_step1_user.view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Time
import vn.syrovel.giotmauvang.model.UserSubmit
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.adapter.BaseAdapter
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step1_user.RegisterStep1UserFragment

/**
 * The events object supplies the date, place, slot JSON and donateId used here. A blank Events()
 * is used when none is passed.
 */
open class RegisterStep2UserFragment(protected val events: Events = Events()) : BaseFragment() {


    override fun initViewModel() {}
    override fun initView() {
        initViewByPage()

        tvTimeUser.disable()
    }

    /**
     * Error kinds passed to showErrorRegister. Any other value, such as the 3 used for unknown
     * codes, reaches the plain dismiss branch.
     */
    private var TYPE_ERROR_MISSING_INFO: Int = 0
    private val TYPE_ONLY_ONE_FORM = 1
    private val TYPE_ERROR_FULL_DONOR = 2

    private fun initViewByPage() {
        initOriginData()
        initRecyclerReceive()
    }

    private fun initOriginData() {
        tvTimeUser.text = Times.format(events.donateDate, "dd/MM/yyyy")
        tvTypeId.text = events!!.donatePlace
    }

    override fun clickView() {

        onClick(tvTimeUser) {
            datePickerDialog()
        }
        onClick(btnNext) {
            submitInformation()
        }
    }

    private fun setUpNextPage() {
        // currentItem is null when there is no activity or no vpAll pager, and then nothing
        // changes. Otherwise the pager moves one page ahead, the flow bar is set to 100 and the
        // step-2 icon is tinted.
        val currentItem = activity?.findViewById<ViewPager>(R.id.vpAll)?.currentItem
        if (currentItem != null) {
            activity?.findViewById<ViewPager>(R.id.vpAll)?.setCurrentItem(currentItem + 1)
            activity?.findViewById<ProgressBar>(R.id.pvFlow)?.progress = 100
            activity?.findViewById<ImageView>(R.id.ivStep2)?.setColorFilter(
                ContextCompat.getColor(
                    requireContext(), R.color.colorBlueMain
                )
            )
        }

    }

    /**
     * This is the index of the chosen slot. It starts at 0, so the first slot is submitted if the
     * user never taps one.
     */
    private var clickedPosition: Int = 0
    private fun initRecyclerReceive() {
        rvTimeReceiveUser.adapter =
            BaseAdapter(1, events!!).apply {
                itemDateReceiveClick = {
                    clickedPosition = it
                    notifyDataSetChanged()
                }
            }
        rvTimeReceiveUser.layoutManager =
            GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
    }

    private var dob: Long = 0L

    private fun datePickerDialog() {
        val c = Calendar.getInstance()
        val dpd = DatePickerDialog(
            requireContext(),
            -1,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                requireView().tvTimeUser.text = "$dayOfMonth/${monthOfYear + 1}/$year"
                dob = Times.newInstance(year, monthOfYear, dayOfMonth).timeInMillis
            },
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        )

        dpd.show()
    }

    /**
     * Created lazily on first access and scoped to this fragment, with the factory built from the
     * current context.
     */
    private val registerBloodDonationUserViewModel: RegisterBloodDonationUserViewModel by viewModels {
        ViewModelFactory(
            requireContext()
        )
    }
    private var listEvents: List<Events> = mutableListOf()


    private fun submitInformation() {
        Log.d("checkuser1", "runnn1")
        val vpMain = activity?.findViewById<ViewPager>(R.id.vpAll)
        // This requires the activity's vpAll pager with a MainViewPagerAdapter whose page 0 is
        // RegisterStep1UserFragment; otherwise these casts throw.
        val viewPagerAdapter = vpMain?.adapter as MainViewPagerAdapter
        val step1 = viewPagerAdapter.getFragmentAt(0) as RegisterStep1UserFragment
        var lisAnswer = step1.getAnswerFromList()
        val userTime = getUserTime()


        val userSubmit = UserSubmit(
            events.donateId,
            lisAnswer,
            userTime
        )
        Log.d("checkuser1", userTime)
        Log.d("checkuser1", userSubmit.tour)
        Log.d("checkuser2", userSubmit.userAnswer.toString())
        // Each submit registers an observer on the LiveData returned by createBDUser, tied to this
        // fragment's lifecycle.
        registerBloodDonationUserViewModel.createBDUser(userSubmit).observe(this, Observer { state ->
            handleSubmitInformation(state)
        })


    }

    fun getUserTime(): String {
        // donateAcceptTime holds a JSON array of Time entries. The selected entry's start and stop
        // milliseconds are formatted and joined as "start - stop".
        val listTime = JSON.decodeToList<Time>(events.donateAcceptTime, Array<Time>::class.java)
        var time =
            Times.convertMillisecondToTime(listTime[clickedPosition].donateAcceptTime) + " - " + Times.convertMillisecondToTime(
                listTime[clickedPosition].donateStopTime
            )
        return time
    }

    private fun handleSubmitInformation(state: State) {

        if (state is State.Success) {

            Log.d("teststatekk", state.response.data().toString())
            // The next screen reads the whole event back from the EVENT_INFOR key as JSON text.
            val bundle = bundleOf("EVENT_INFOR" to JSON.encode(events))
            findNavController().navigate(
                R.id.action_registerBloodDonationUserFragment_to_registeredBloodDonationFormFragment,
                bundle
            )


        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            Log.d("teststatekk", state.message.toString())
            LogCat.d(state.message.toString() + " error")
            // Server codes are matched exactly on the message text: 4001 means one form only, 4002
            // means missing information, and BDCONTRACT_4008 means the event is full. Anything
            // else shows the system-busy text.
            if (state.message.toString() == "BDREQUEST_4001") {
                showErrorRegister(getString(R.string.IHP_NOTE_ONE_FORM_ONLY), TYPE_ONLY_ONE_FORM)
            } else if (state.message.toString() == "BDREQUEST_4002") {
                showErrorRegister(
                    getString(R.string.IHP_ERROR_BDREQUEST_MISS_INFO_CONTENT),
                    TYPE_ERROR_MISSING_INFO
                )
            } else if (state.message.toString() == "BDCONTRACT_4008") {
                showErrorRegister(getString(R.string.IHP_EVENT_FULL_DONOR), TYPE_ERROR_FULL_DONOR)
            } else {
                showErrorRegister(getString(R.string.COMMON_SYSTEM_BUSY), 3)
            }

        }

    }

    /**
     * One dialog is created on first error and reused for later ones.
     */
    private val dialog: SmallDialogView by lazy {
        SmallDialogView(
            requireContext()
        )
    }

    private fun showErrorRegister(notification: String, errorType: Int) {
        val typeDialog = TypeDialog.DIALOG_1_BUTTON
        typeDialog.apply {
            setTitle(getString(R.string.IHP_ERROR))
            setMessage(notification)
            resImage = R.drawable.ic_shouldnt_do
            // Only the missing-information case offers "update info"; every other case shows "got
            // it".
            btnMessage =
                if (errorType == TYPE_ERROR_MISSING_INFO) getString(R.string.IHP_UPDATE_INFO) else getString(
                    R.string.IHP_GOT_IT
                )
            // Missing information opens the information screen with a marker string under
            // EVENT_INFOR instead of event JSON. One-form-only and full-event cases return home,
            // and unknown errors just close the dialog.
            action = {
                if (errorType == TYPE_ERROR_MISSING_INFO) {
                    val bundle = bundleOf("EVENT_INFOR" to "errorMissingInformation")

                    findNavController().navigate(
                        R.id.action_registerBloodDonationUserFragment_to_informationFragment, bundle
                    )

                } else if (errorType == TYPE_ONLY_ONE_FORM) {
                    findNavController().navigate(R.id.action_registerBloodDonationUserFragment_to_homeFragment)
                } else if (errorType == TYPE_ERROR_FULL_DONOR) {
                    findNavController().navigate(R.id.action_registerBloodDonationUserFragment_to_homeFragment)
                } else {
                    dialog.dismiss()
                }

            }

        }
        // The title colour is set on the dialog's view before showDialog applies the configured
        // type.
        dialog.findViewById<TextView>(R.id.tvTitle).setTextColor(resources.getColor(R.color.colorBlack))

        dialog.showDialog(typeDialog)
    }

    /**
     * The step-one layout is reused, which is also the layout the synthetic view imports resolve
     * against.
     */
    override fun initIdLayoutFragment() = R.layout.fragment_step1_user
}
