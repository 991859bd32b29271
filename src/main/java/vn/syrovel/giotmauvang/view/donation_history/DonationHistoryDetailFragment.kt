/*
 * Shows one blood donation record, passed as JSON in the fragment arguments, and lets the user
 * rate that donation. initView fills the status label, donation type, date, place, volume and
 * exam-result panels from the decoded record. Comparing the donation date with the current time
 * sets isDonationHistoryDone, which decides whether the rating panel shows and whether a stored
 * review is fetched. Moving the rating bar stores a value of at least 1. The send button posts a
 * UserRating through RatingViewModel, and the observed State drives the progress bar, the toasts
 * and locking of the panel.
 */
package vn.syrovel.giotmauvang.view.donation_history

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import java.util.Date

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.model.Review
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserRating
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.home.HomeFragment

class DonationHistoryDetailFragment : BaseFragment() {
    /**
     * Set true once a fetched review decodes to a non-null Review, and false when the fetch
     * reports an error.
     */
    private var isReviewed = false
    /**
     * Written by handleRatingByDonateDate and read at the end of setUpDataInit, so it must be set
     * before that check runs.
     */
    private var isDonationHistoryDone = false
    /**
     * Decoded once from the stored "userInfo" entry; while this or its userId is null, no stored
     * review is fetched.
     */
    private val user: User? by lazy {
        JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
    }
    /**
     * Compared with HomeFragment's class name to choose the back destination.
     */
    private val nextFragment: String? by lazy {
        arguments?.getString("TO_FRAGMENT")
    }
    /**
     * Decoded once from the DONATION_HISTORY argument; when null, setUpDataInit and sendRating
     * return without doing anything.
     */
    private val donationHistoryDetail: DonationHistoryBlood? by lazy {
        val data = arguments?.getString("DONATION_HISTORY")
        JSON.decode(data, DonationHistoryBlood::class.java)
    }
    private val viewModel: RatingViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    /**
     * Stays true until initView reads the locale; it selects donatePlace or donatePlace_EN and the
     * hard-coded Vietnamese or English texts.
     */
    private var isVietnamese = true
    /**
     * Shown for a missing volume or a zero donation date.
     */
    private val defaultCharacter = "-"

    /**
     * Changed only by the rating bar listener, so a send made without touching the bar passes 0.
     */
    private var ratingValue = 0f
    private var review: Review? = null

    override fun initViewModel() {
        // Hands the decoded record to the view model, whose copy supplies the tested date and the
        // record passed to the result screen.
        viewModel.donationHistoryBlood = donationHistoryDetail
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_blood_donation_history_detail
    }

    override fun initView() {
        // The locale is read first because setUpDataInit uses it for the place field and the
        // unknown-status label.
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        setUpDataInit()
        showRatingTextField()
    }

    /**
     * Runs only when the user, its userId and the record are all present; it queries by the userId
     * as a string plus the record's bloodContractId, and the result is observed on this fragment's
     * lifecycle.
     */
    private fun getDonationHistoryRating() {
        if (user == null) return
        if (user?.userId == null) return
        if (donationHistoryDetail == null) return
        viewModel.getDonationHistoryRating(
            user?.userId.toString(),
            donationHistoryDetail!!.bloodContractId
        ).observe(this, Observer(this::handleGetDonationHistoryRating))
    }


    /**
     * Two view-model checks pick the layout: the result layout, filled with the formatted
     * testedAt, or the waiting layout; when the outer check fails, neither is made visible.
     */
    private fun handleShowExamineResult() {
        if (viewModel.shouldShowExamineResult()) {
            if (viewModel.shouldShowHaveResult())
                // The also block looks the layout up again by id instead of using what visible()
                // returns; a null testedAt sets the date text to null.
                requireView().findViewById<View>(R.id.layoutExamineResult).visible()
                    .also {
                        requireView().findViewById<View>(R.id.layoutExamineResult)
                            .findViewById<TextView>(R.id.textViewDate).text =
                            viewModel.donationHistoryBlood?.testedAt?.let { Times.convertTime(it) }
                    }
            else requireView().findViewById<View>(R.id.layoutWaitingExamineResult).visible()
        }

    }

    /**
     * Success decodes the response data into a Review and shows it; a null decode leaves
     * everything unchanged; Loading toggles the progress bar with the state's flag.
     */
    private fun handleGetDonationHistoryRating(state: State) {
        if (state is State.Success) {
            val review: Review? = JSON.decode(state.response.data(), Review::class.java)
            if (review == null) return
            this.review = review
            isReviewed = true
            showUserReview()
        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            isReviewed = false
        }
    }

    /**
     * Shows the rating area, then locks it so a stored review cannot be resent; the description is
     * filled only inside the rating branch, so a review with no rating shows neither value.
     */
    private fun showUserReview() {
        if (review == null) return
        requireView().findViewById<LinearLayout>(R.id.llRating).visible()
        disableRatingPanel()
        review?.rating?.let {
            requireView().findViewById<RatingBar>(R.id.rbRatingBar).rating =
                it.toFloat()
            review?.description.let {
                if (it != null) {
                    requireView().findViewById<EditText>(R.id.etRating).setText(it)
                }
            }
        }
    }


    private fun setUpDataInit() {
        // Every later step reads this record, so nothing on the screen is filled when it is
        // absent.
        donationHistoryDetail ?: return
        handleShowExamineResult()
        setTextDisplayForStatus(status = donationHistoryDetail!!.status)
        handleRatingByStatus(status = donationHistoryDetail!!.status)
        // Must run before the isDonationHistoryDone check below, because it is what sets that
        // flag.
        handleRatingByDonateDate(donateDate = donationHistoryDetail!!.donateDate)
        setDonateType(tourType = donationHistoryDetail!!.tourType)
        setDateDisplay(donateDate = donationHistoryDetail!!.donateDate)
        setBloodReceivePlace(donationHistoryDetail!!)
        requireView().findViewById<TextView>(R.id.tvDonationAddress).text =
            donationHistoryDetail!!.donateAddress
        // A null bloodVol shows "-" instead of a volume.
        requireView().findViewById<TextView>(R.id.tvDonatedVolume).text =
            if (donationHistoryDetail!!.bloodVol != null)
                (donationHistoryDetail!!.bloodVol)
            else
                defaultCharacter
        if (isDonationHistoryDone) {
            getDonationHistoryRating()
        }
    }

    /**
     * A donation date strictly before now marks the record done and shows the rating panel; any
     * other date hides it. A null date returns early, leaving the flag false and the panel as laid
     * out. Example: a date of 0 is before now and counts as done, even though setDateDisplay shows
     * "-" for it.
     */
    private fun handleRatingByDonateDate(donateDate: Long?) {
        donateDate ?: return
        val currentDate = Date(System.currentTimeMillis())
        val eventDate = Date(donateDate)
        if (isDate1BeforeDate2(eventDate, currentDate)) {
            setDonationHistoryIsDone()
        } else {
            setDonationHistoryIsUnDone()
        }
    }

    /**
     * Date.before is strict, so two equal millisecond values give false.
     */
    private fun isDate1BeforeDate2(date1: Date, date2: Date): Boolean {
        return date1.before(date2)
    }

    /**
     * Picks the Vietnamese or English place by locale; a null value returns from the whole method
     * and leaves the field's existing text.
     */
    private fun setBloodReceivePlace(donationHistoryDetail: DonationHistoryBlood) {
        if (isVietnamese) {
            donationHistoryDetail.donatePlace.let {
                if (it == null) return
                requireView().findViewById<TextView>(R.id.tvBloodReceivePlace).text = it
            }

        } else {
            donationHistoryDetail.donatePlace_EN.let {
                if (it == null) return
                requireView().findViewById<TextView>(R.id.tvBloodReceivePlace).text = it
            }
        }
    }

    /**
     * Platelets and plasma codes get their own labels; every other code, unknown ones included, is
     * shown as whole blood.
     */
    private fun setDonateType(tourType: Int) {
        if (tourType == TourType.PLATELETS.type) {
            requireView().findViewById<TextView>(R.id.tvDonationType).text =
                requireContext().getString(R.string.IHP_TOURTYPE_PLATELETS)
        } else if (tourType == TourType.PLASMA.type) {
            requireView().findViewById<TextView>(R.id.tvDonationType).text =
                requireContext().getString(R.string.IHP_TOURTYPE_PLASMA)
        } else {
            requireView().findViewById<TextView>(R.id.tvDonationType).text =
                requireContext().getString(R.string.IHP_TOURTYPE_BLOOD)
        }
        return
    }

    /**
     * Zero is treated as no date and shown as "-"; any other value is formatted as day/month/year.
     */
    private fun setDateDisplay(donateDate: Long) {
        if (donateDate == 0L) {
            requireView().findViewById<TextView>(R.id.tvDonationDate).text = defaultCharacter
            return
        }
        requireView().findViewById<TextView>(R.id.tvDonationDate).text =
            Times.format(donateDate, "dd/MM/yyyy")
    }

    /**
     * Only the REFUSED and DELAY branches act, by showing the delay-reason row; every other
     * status, including unlisted ones, changes nothing here.
     */
    private fun handleRatingByStatus(status: Int) {
        when (status) {
            DonationStatus.PREPARED.status -> {
            }
            DonationStatus.DRAFT.status -> {
                //Đã check in
            }
            DonationStatus.WAITING_DOCTOR.status -> {
                //Chờ bác sĩ khám sàng lọc
            }
            DonationStatus.QUICK_TEST.status -> {
            }
            DonationStatus.ACCEPTED.status -> {
            }
            DonationStatus.CANCEL.status -> {
                //Đã xóa
            }
            DonationStatus.REFUSED.status -> {
                //rejected
                showReasonDelay()
            }
            DonationStatus.DELAY.status -> {
                //delay
                showReasonDelay()
            }
            DonationStatus.SKIP_BY_MAKER.status -> {

            }
            DonationStatus.DONE.status -> {
                //Đã hiến thành công
            }
            DonationStatus.DONE_BY_SYSTEM.status -> {
                //Đã hiến thành công do hệ thống
            }
        }
    }

    /**
     * Makes the reason row visible, but its text is always set to "-".
     */
    private fun showReasonDelay() {
        requireView().findViewById<LinearLayout>(R.id.llDelayReason).visible()
        requireView().findViewById<TextView>(R.id.tvDelayReason).text = "-"

    }


    private fun setDonationHistoryIsDone() {
        isDonationHistoryDone = true
        showRatingPanel()
    }

    private fun setDonationHistoryIsUnDone() {
        isDonationHistoryDone = false
        hideRatingPanel()
    }

    /**
     * Called after setUpDataInit, so the rating area and send button are visible at first;
     * disableRatingPanel later hides the button once a review is loaded or sent.
     */
    private fun showRatingTextField() {
        requireView().findViewById<LinearLayout>(R.id.llRating).visible()
        requireView().findViewById<Button>(R.id.btnSendRating).visible()
    }

    private fun showRatingPanel() {
        requireView().findViewById<ConstraintLayout>(R.id.clRating).visible()
    }

    private fun hideRatingPanel() {
        requireView().findViewById<ConstraintLayout>(R.id.clRating).gone()
    }

    /**
     * Maps each status code to a label and a bordered background. WAITING_DOCTOR, QUICK_TEST and
     * ACCEPTED share the same label and background. An unmatched code gets a hard-coded label in
     * the current language, on the same yellow border as PREPARED.
     */
    private fun setTextDisplayForStatus(status: Int) {
        val context: Context = requireContext()
        if (status == DonationStatus.PREPARED.status) {
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_BOOKED)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_yellow)
        } else if (status == DonationStatus.DRAFT.status) {
            //Đã check in
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_CHECKED_IN)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_approve)
        } else if (status == DonationStatus.WAITING_DOCTOR.status) {
            //Chờ bác sĩ khám sàng lọc
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_ACCEPT)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_approve)
        } else if (status == DonationStatus.QUICK_TEST.status) {
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_ACCEPT)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_approve)
        } else if (status == DonationStatus.ACCEPTED.status) {
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_ACCEPT)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_approve)
        } else if (status == DonationStatus.CANCEL.status) {
            //Đã xóa
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_DELETE)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_red)
        } else if (status == DonationStatus.REFUSED.status) {
            //rejected
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_UNLIMITED_DELAY)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_red)
        } else if (status == DonationStatus.DELAY.status) {
            //delay
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_TEMP_DELAY)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_orange)
        } else if (status == DonationStatus.SKIP_BY_MAKER.status) {
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_IGNORED)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_orange)
        } else if (status == DonationStatus.DONE.status) {
            //Đã hiến thành công
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_DONATED)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_light_blue)
        } else if (status == DonationStatus.DONE_BY_SYSTEM.status) {
            //Đã hiến thành công do hệ thống
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                context.getString(R.string.IHP_DONATE_STT_DONE_BY_SYSTEM)
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_light_blue)
        } else {
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).text =
                if (isVietnamese) "Không xác định" else "Unknown"
            requireView().findViewById<TextView>(R.id.tvDonationHistoryStatus).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_yellow)
        }
        return
    }

    /**
     * The header back action and the system back both go through handleBackClicked, so both follow
     * the same TO_FRAGMENT rule.
     */
    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.headerBloodDonationHistoryDetail)
            .setBackClick_2 {
                handleBackClicked()
            }
        handleBackButton {
            handleBackClicked()
        }
        requireView().findViewById<Button>(R.id.btnSendRating).onClick {
            getDataSendRating()
        }
        requireView().findViewById<RatingBar>(R.id.rbRatingBar).setOnRatingBarChangeListener(
            RatingBar.OnRatingBarChangeListener { _: RatingBar, p1: Float, _: Boolean ->
                handleOnRatingBarChange(p1)
            }
        )
        // The name text inside the exam-result layout opens the blood result screen.
        requireView().findViewById<View>(R.id.layoutExamineResult)
            .findViewById<TextView>(R.id.textViewName).onClick {
                toBloodResultFragment()
            }
    }

    /**
     * Re-encodes the view model's record under the same DONATION_HISTORY key this screen reads, so
     * the next screen gets the same record.
     */
    private fun toBloodResultFragment() {
        val bundle = bundleOf("DONATION_HISTORY" to JSON.encode(viewModel.donationHistoryBlood))
        findNavController().navigate(
            R.id.action_donationHistoryFragment_to_bloodResultDetailFragment,
            bundle
        )
    }

    /**
     * A HomeFragment instance is created only to read its class name. When TO_FRAGMENT matches it,
     * this navigates to home; otherwise it pops the back stack.
     */
    private fun handleBackClicked() {
        if (nextFragment == HomeFragment().javaClass.name) {
            findNavController().navigate(R.id.action_donationHistoryDetailFragment_to_homeFragment)
        } else {
            findNavController().popBackStack()
        }
    }

    /**
     * The stored rating is truncated to an Int, for example 3.5 becomes 3; a NumberFormatException
     * from this block is caught and ignored, so nothing is sent.
     */
    private fun getDataSendRating() {

        try {
            sendRating(
                ratingValue.toInt(),
                requireView().findViewById<EditText>(R.id.etRating).text.toString()
            )
        } catch (e: NumberFormatException) {
        }
    }

    /**
     * Returns early without a record or without its tour. Otherwise it builds the rating from the
     * tour, bloodContractId, record name, score and text, logs it as JSON and observes the view
     * model's result.
     */
    private fun sendRating(rating: Int, review: String) {
        if (donationHistoryDetail == null) return
        if (donationHistoryDetail!!.tour == null) return
        val userRating = UserRating(
            donationHistoryDetail!!.tour,
            donationHistoryDetail!!.bloodContractId,
            donationHistoryDetail!!.name,
            rating,
            review
        )
        Log.d("checkuserrating", JSON.encode(userRating))
        viewModel.ratingDonationUser(userRating)
            .observe(this, Observer(this::handleRatingDonationUser))
    }

    /**
     * Success shows a toast in the current language and locks the panel against resending. Error
     * appends the state's message to the failure text, so a null message appears as "null".
     */
    private fun handleRatingDonationUser(state: State) {
        if (state is State.Success) {
            val text = if (isVietnamese) "Gửi đánh giá thành công." else "Send rating successfully."
            Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
            disableRatingPanel()
        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            val text =
                (if (isVietnamese) "Đánh giá thất bại. Mã lỗi " else "Rating failed. Error code ")
                    .plus("${state.message}")
            Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stops touch focus on the text field, hides the send button and makes the rating bar
     * display-only.
     */
    private fun disableRatingPanel() {
        requireView().findViewById<EditText>(R.id.etRating).setFocusableInTouchMode(false)
        requireView().findViewById<EditText>(R.id.etRating).isClickable = false
        requireView().findViewById<Button>(R.id.btnSendRating).gone()
        setRatingBarAsIndicator(isIndicator = true)
    }

    /**
     * Scores below 1 are raised to 1 and written back to the bar, for example a drag to 0.5 stores
     * and shows 1.0.
     */
    private fun handleOnRatingBarChange(p1: Float) {
        ratingValue = when (p1 < 1) {
            true -> 1f
            false -> p1
        }
        requireView().findViewById<RatingBar>(R.id.rbRatingBar).rating = ratingValue

    }

    private fun setRatingBarAsIndicator(isIndicator: Boolean) {
        requireView().findViewById<RatingBar>(R.id.rbRatingBar).setIsIndicator(isIndicator)
    }
}
