/*
 * Shows a single notification, in one of three forms. It can be a news-style article with an
 * optional header image and an HTML body, a blood-donation tour card with a register button, or a
 * "no event" layout with a back-to-home button. initView either requests the detail through the
 * view model or renders what the view model already holds. Each request returns State values that
 * the matching handler decodes from JSON into the view model's notificationDetail or events fields
 * before drawing. Leaving the screen by back or by delete clears the AppConfig notification
 * fields, posts a fragment result with the notification id and a READ or DELETED status, then pops
 * the back stack or navigates home.
 */
package vn.syrovel.giotmauvang.view.notification_detail

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_notification_detail.view.*
import unnamed.ImageGetter
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.isVisible
import vn.syrovel.giotmauvang.custom.loadImageNormal
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.NotificationDetail
import vn.syrovel.giotmauvang.model.NotificationType
import vn.syrovel.giotmauvang.model.RequestBD
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserNotificationStatus
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.registered_form.RegisteredBloodFormViewModel

/**
 * Result key and bundle keys that handleGoBack sends back to the previous screen. The id key has
 * the same value as the argument key read in notificationId.
 */
const val REQUEST_KEY_FROM_NOTI_DETAIL = "requestKey"
const val NOTIFICATION_ID_FROM_NOTI_DETAIL = "NOTIFICATION_ID"
const val NOTIFICATION_STATUS_FROM_NOTI_DETAIL = "NOTIFICATION_STATUS"

class NotificationDetailFragment : BaseFragment() {
	/**
	 * Read lazily from the navigation arguments; it is null when there are no arguments or no such
	 * key.
	 */
	private val notificationId: String? by lazy {
		arguments?.getString("NOTIFICATION_ID")
	}

	private val openByFragment: String? by lazy {
		arguments?.getString("OPEN_BY_FRAGMENT")
	}


	/**
	 * The factory needs a Context, so the view model can only be created once the fragment is
	 * attached.
	 */
	private val viewModel: NotificationDetailViewModel by viewModels { ViewModelFactory(requireContext()) }
	/**
	 * Built directly rather than through a delegate, so it is a plain object owned by this
	 * fragment instance and not kept in a ViewModelStore.
	 */
	private val registeredBloodFormViewModel = RegisteredBloodFormViewModel()
	/**
	 * Decoded once from the cached "userInfo" entry. A CacheException is logged and yields null,
	 * while any other exception thrown by the decode propagates.
	 */
	private val user: User? by lazy {
		try {
			JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
		} catch (e: BaseException.CacheException) {
			LogCat.e(e.message)
			null
		}
	}

	private lateinit var smallDialogView: SmallDialogView


	override fun initViewModel() {
		viewModel.saveNotificationId(notificationId)
		viewModel.saveOpenByFragment(openByFragment)
	}

	/**
	 * Success stores the decoded detail in the view model before drawing, because every setText
	 * helper reads it from there.
	 */
	private fun handleGetNotificationDetailResponse(state: State) {
		when (state) {
			is State.Success -> {
				viewModel.notificationDetail =
					JSON.decode(state.response.data(), NotificationDetail::class.java)
				handleShowNotificationDetail()
			}
			is State.Error -> {
				// The first callback shows the no-network dialog; the second is left empty.
				handleShowNotificationError(state, { showNoInternetDialog() }, { })
			}

			is State.Loading -> progressBar(state.boolean)
			else -> {}
		}
	}

	/**
	 * Picks the layout. An event whose item type is a blood donation waits for a second tour
	 * request. Any other event shows the no-event layout with a back-to-home button. Every
	 * non-event type takes the news layout.
	 */
	private fun handleShowNotificationDetail() {
		// Set image based on notification type
		mapNotificationTypeImage(viewModel.notificationDetail?.type)

		if (viewModel.isEventType(viewModel.notificationDetail?.type)) {
			if (viewModel.isItemTypeBloodDonation(viewModel.notificationDetail?.itemType)) {
				getTourDetail()
			} else {
				requireView().svNewsType.gone()
				// Show no event layout and hide tour body
				requireView().ivNotificationDetail.gone()
				requireView().noEventLayout.visible()

				// Show back to home button
				requireView().viewBottomButton.visible()
				requireView().buttonNotificationDetail.visible()
				requireView().buttonNotificationDetail.text =
					requireContext().getString(R.string.IHP_BACK_TO_HOME)
			}
		} else {
			// Show news body
			requireView().svNewsType.visible()
			requireView().appbar.visible()

			val imgUrl = viewModel.notificationDetail?.images
			// Load notification image
			if (imgUrl.isNullOrBlank()) {
				requireView().ivNotificationDetail.gone()
				disableAppBar()
			} else {
				requireView().ivNotificationDetail.visible()
				requireView().ivNotificationDetail.loadImageNormal(imgUrl)
			}

			setTextForTitle()
			setTextForTimeAgo()
			setTextForContent()
		}
	}

	/**
	 * A Vietnamese locale uses subject and any other locale uses subject_EN. A null or blank value
	 * shows "-".
	 */
	private fun setTextForTitle() {
		val s =
			if (LocaleHelper.isVietnamese(requireContext())) viewModel.notificationDetail?.subject
			else viewModel.notificationDetail?.subject_EN
		requireView().tvNotificationTitle.text = if (s.isNullOrBlank()) "-" else s
	}

	/**
	 * A missing createdAt shows "-" instead of a relative time.
	 */
	private fun setTextForTimeAgo() {
		requireView().tvNotificationTime.text =
			viewModel.notificationDetail?.createdAt?.let {
				Times.getTimeAgoForNotification(
					it,
					requireContext()
				)
			}
				?: "-"
	}


	/**
	 * The content view is made visible even when the chosen body is null; in that case its text is
	 * left as it was.
	 */
	private fun setTextForContent() {
		requireView().tvContentOfNotification.visible()
		(if (LocaleHelper.isVietnamese(requireContext())) viewModel.notificationDetail?.fullContent
		else viewModel.notificationDetail?.fullContent_EN)?.let {
			displayHtml(it)
		}
	}

	private fun getTourDetail() {
		// Observed with the view lifecycle, so responses stop arriving once the view is destroyed.
		viewModel.getTourDetail().observe(viewLifecycleOwner) {
			handleGetTourDetailResponse(it)
		}
	}

	private fun handleGetTourDetailResponse(state: State) {
		when (state) {
			is State.Success -> {
				viewModel.events =
					JSON.decode(state.response.data(), Events::class.java)
				handleShowTourDetail()
			}
			is State.Error -> {
				handleShowNotificationError(state, { showNoInternetDialog() }, { })
			}
			is State.Loading -> progressBar(state.boolean)
			else -> {}
		}
	}

	/**
	 * Show blood donation detail and bottom button
	 */
	private fun handleShowTourDetail() {
		// When the view model reports there is no event to show, the title and card are not
		// filled. The bottom button then says back to home, which clickView recognises through
		// noEventLayout being visible.
		if (viewModel.shouldShowNoEvent()) {
			requireView().noEventLayout.visible()

			// Show back to home button
			requireView().viewBottomButton.visible()
			requireView().buttonNotificationDetail.visible()
			requireView().buttonNotificationDetail.text =
				requireContext().getString(R.string.IHP_BACK_TO_HOME)
		} else {
			setTextForTitle()
			setTextForTimeAgo()
			// Fill blood donation item
			setDataForBloodDonationItem()

			// Hide no event layout and show tour body
			requireView().ivNotificationDetail.gone()
			requireView().svNewsType.visible()
			// The tour card has no header image, so the app bar is collapsed just as for a news
			// item without an image.
			disableAppBar()
			requireView().layoutBloodDonation.visible()
			requireView().noEventLayout.gone()

			// Show register now button
			requireView().viewBottomButton.visible()
			requireView().buttonNotificationDetail.visible()
			requireView().buttonNotificationDetail.text =
				requireContext().getString(R.string.IHP_REGISTER_NOW)
		}
	}

	/**
	 * Collapses without animation and sets the layout height to 0, so the image area takes no
	 * space.
	 */
	private fun disableAppBar() {
		requireView().appbar.setExpanded(false, false)
		requireView().appbar.isActivated = false
		requireView().appbar.layoutParams.height = 0
	}

	/**
	 * Everything runs inside one try block. Any exception stops the remaining assignments, prints
	 * the stack trace and leaves the views set so far unchanged.
	 */
	private fun setDataForBloodDonationItem() {
		try {
			val isVietNamese = LocaleHelper.isVietnamese(requireContext())

			val layoutBloodDonation = requireView().layoutBloodDonation
			val btnBookAnAppointment =
				layoutBloodDonation.findViewById<Button>(R.id.btnBookAnAppointment)
			// Hide the book-appointment button
			btnBookAnAppointment.gone()

			// Format hospital name
			val type = viewModel.events?.tourType
			// Example: tourType 1 gives the platelets label and 2 gives the plasma label. Null or
			// any other value gives the whole-blood label.
			val tourType = when {
				type == 1 -> requireContext().getString(R.string.IHP_TOURTYPE_PLATELETS)
				type == 2 -> requireContext().getString(R.string.IHP_TOURTYPE_PLASMA)
				else -> requireContext().getString(R.string.IHP_TOURTYPE_BLOOD)
			}

			// Joins the label and the locale-specific place, e.g. "<label> - <place>".
			val hospitalName = tourType + " - " + (if (isVietNamese) viewModel.events?.donatePlace
			else viewModel.events?.donatePlace_EN)
			requireView().layoutBloodDonation.findViewById<TextView>(R.id.tvHospitalName).text =
				hospitalName
			// Set address
			requireView().layoutBloodDonation.findViewById<TextView>(R.id.tvHospitalAddress).text =
				viewModel.events?.donateAddress
			// Format number of people
			val numberOfPerson = "${viewModel.events?.currentReg}/${viewModel.events?.goalBloodBag} "
			// The lowercased person label follows the count. With currentReg 12 and goalBloodBag
			// 50, the first part is "12/50 " before the two parts go to
			// Strings.format2SemiAndRegular.
			val personText =
				layoutBloodDonation.context.getString(R.string.IHP_CONTENT_PERSON).lowercase()
			val formattedNumberOfPerson =
				Strings.format2SemiAndRegular(numberOfPerson, personText, layoutBloodDonation.context)

			// Choose display icon for bth, cr or ctd
			when (viewModel.events?.unit) {
				"CR" -> layoutBloodDonation.findViewById<ImageView>(R.id.ivLogoHospital)
					.setImageResource(R.drawable.ic_cr)
				"BTH" -> layoutBloodDonation.findViewById<ImageView>(R.id.ivLogoHospital)
					.setImageResource(R.drawable.ic_bth)
				else -> layoutBloodDonation.findViewById<ImageView>(R.id.ivLogoHospital)
					.setImageResource(R.drawable.ic_ctd)
			}

			// Disable booking once registrations reach the goal
			if (viewModel.events?.currentReg!! >= viewModel.events?.goalBloodBag!!) {
				// Reached when registrations meet or pass the goal, e.g. 50/50 or 51/50. The
				// button is disabled and recoloured; below the goal, e.g. 49/50, it is enabled
				// with the primary colour.
				btnBookAnAppointment.disable()
				btnBookAnAppointment.setBackgroundColor(
					ContextCompat.getColor(
						layoutBloodDonation.context,
						R.color.colorResendOtp
					)
				)
			} else {
				btnBookAnAppointment.enable()
				btnBookAnAppointment.setBackgroundColor(
					ContextCompat.getColor(
						layoutBloodDonation.context,
						R.color.colorPrimaryNew
					)
				)
			}

			requireView().layoutBloodDonation.findViewById<TextView>(R.id.tvNumberRegistered).text =
				formattedNumberOfPerson

			// Format tour time
			requireView().layoutBloodDonation.findViewById<TextView>(R.id.tvHospitalDate).text =
				Times.format(viewModel.events?.donateDate, "dd/MM/yyyy")
		} catch (ex: java.lang.Exception) {
			ex.printStackTrace()
		}
	}

	/**
	 * A null type does nothing, and a type matching none of the three constants leaves the current
	 * icon.
	 */
	private fun mapNotificationTypeImage(type: Int?) {
		type?.let {
			when (type) {
				NotificationType.EVENT.type -> requireView().ivNotificationImage.setImageResource(
					R.drawable.ic_event_noti
				)
				NotificationType.NEWS.type -> requireView().ivNotificationImage.setImageResource(
					R.drawable.ic_news
				)
				NotificationType.REMINDER.type -> requireView().ivNotificationImage.setImageResource(
					R.drawable.ic_remind
				)

			}
		}
	}

	/**
	 * The header's right icon, which opens the delete dialog, is shown only to logged-in users.
	 */
	override fun initView() {
		if (AuthService.isLogin()) {
			requireView().header.showRightIcon()
		} else requireView().header.hideRightIcon()

		// When a fetch is needed, it is started here. A logged-in user also gets a second update
		// call that marks the notification as read. Otherwise the detail already held by the view
		// model is drawn straight away.
		if (viewModel.shouldGetNotificationDetail()) {
			viewModel.getNotificationDetail_2().observe(viewLifecycleOwner) {
				handleGetNotificationDetailResponse(it)
			}

			if (AuthService.isLogin()) {
				// Change notification status to read
				viewModel.setUpdateNotificationObjectForRead()
				viewModel.callUpdateNotification().observe(viewLifecycleOwner) {
					handleMarkNotificationAsRead(it)
				}
			}
		} else handleShowNotificationDetail()

		// showNoInternetDialog reads this lateinit field, so it must be assigned before any error
		// handler runs.
		initSmallDialogView()
	}

	private fun initSmallDialogView() {
		smallDialogView = SmallDialogView(requireContext())
	}

	/**
	 * Guests go straight to the registration form with the event as JSON. A logged-in user whose
	 * requestBD equals NOT_ENABLE gets the blocking dialog; any other logged-in user triggers the
	 * contract request.
	 */
	private fun toRegisterBloodDonation() {
		if (AuthService.isLogin()) {
			if (user != null && user?.requestBD == RequestBD.NOT_ENABLE.status) {
				showDialogNotBlood()
			} else {
				// Observed with the fragment itself as the lifecycle owner, not the view
				// lifecycle.
				registeredBloodFormViewModel.getContractRequestAction().observe(this) {
					handleStateGetContractRequest(it, viewModel.events)
				}
			}
		} else {
			val bundle: Bundle = bundleOf("EVENT_INFOR" to JSON.encode(viewModel.events))
			findNavController().navigate(
				R.id.action_notificationDetailFragment_to_registerBloodDonationFragment,
				bundle
			)
		}
	}

	/**
	 * Success shows the one-form-only dialog and stays on this screen. Error opens the logged-in
	 * user's registration form with the event passed as JSON.
	 */
	private fun handleStateGetContractRequest(states: State, events: Events?) {
		when (states) {
			is State.Success -> dialog1Button(R.drawable.image_register_blood_enable,
				resources.getString(R.string.IHP_BUTTON_REGISTER_2),
				resources.getString(R.string.IHP_ONE_FORM_ONLY),
				resources.getString(R.string.IHP_BUTTON_ACCEPT)) {}
			is State.Loading -> progressBar(states.boolean)
			is State.Error -> {
				val bundle: Bundle = bundleOf("EVENT_INFOR" to JSON.encode(events))
				findNavController().navigate(
					R.id.action_notificationDetailFragment_to_registerBloodDonationUserFragment,
					bundle
				)
			}
			else -> {}
		}
	}

	/**
	 * The message ends with the user's delayBD date formatted as dd/MM/yyyy.
	 */
	private fun showDialogNotBlood() {
		dialog1Button(R.drawable.image_register_blood_disable,
			resources.getString(R.string.IHP_POP_REGISTER_BLOOD_DONATION),
			"${resources.getString(R.string.IHP_ERROR_REGISTER_BLOOD_DONATION)} ${
				Times.format(
					user?.delayBD,
					"dd/MM/yyyy"
				)
			}",
			resources.getString(R.string.IHP_BUTTON_ACCEPT)) {}
	}

	/**
	 * A successful read update needs no UI change; only loading and errors are reflected.
	 */
	private fun handleMarkNotificationAsRead(state: State) {
		when (state) {
			is State.Success -> {
			}  // Do nothing
			is State.Error -> {
				handleShowNotificationError(state, {
					showNoInternetDialog()
				}, { })
			}

			is State.Loading -> progressBar(state.boolean)
			else -> {}
		}
	}

	/**
	 * The header back icon and the system back button both report READ, because only a successful
	 * delete passes true.
	 */
	override fun clickView() {
		requireView().header.setBackClick {
			handleGoBack(false)
		}

		handleBackButton {
			handleGoBack(false)
		}

		requireView().header.setRightClick {
			showDialogDeleteNotification()
		}

		// Visibility of noEventLayout decides the action. When it is visible the button goes home;
		// otherwise it starts registration.
		requireView().buttonNotificationDetail.onClick {
			if (requireView().noEventLayout.isVisible()) {
				findNavController().navigate(R.id.action_notificationDetailFragment_to_HomeFragment)
			} else {
				toRegisterBloodDonation()
			}
		}
	}

	/**
	 * The AppConfig fields are cleared before the result is posted, so a pending notification is
	 * not reopened. The id comes from the view model, not from the raw argument.
	 */
	private fun handleGoBack(isDelete: Boolean) {
		AppConfig.instance.notificationId = null
		AppConfig.instance.notificationType = null

		val notificationStatus =
			if (isDelete) UserNotificationStatus.DELETED.id else UserNotificationStatus.READ.id
		setFragmentResult(
			REQUEST_KEY_FROM_NOTI_DETAIL, bundleOf(
				NOTIFICATION_ID_FROM_NOTI_DETAIL to viewModel.notificationId,
				NOTIFICATION_STATUS_FROM_NOTI_DETAIL to notificationStatus
			)
		)

		// Only a screen opened by "HomeFragment" navigates explicitly to home; every other case
		// pops back to the caller.
		if (viewModel.openByFragment != "HomeFragment") {
			findNavController().popBackStack()
		} else findNavController().navigate(R.id.action_notificationDetailFragment_to_HomeFragment)
	}

	private fun showDialogDeleteNotification() {
		dialog2Button(R.drawable.ic_twotone_info,
			resources.getString(R.string.IHP_POPUP_DELETE_NOTIFICATION_TITLE),
			resources.getString(R.string.IHP_POPUP_DELETE_NOTIFICATION_CONTENT),
			resources.getString(R.string.IHP_BUTTON_ACCEPT)) {
			// The delete runs only after the user accepts the confirmation dialog.
			handleDeleteListNotification()
		}
	}

	private fun handleDeleteListNotification() {
		// The update object must be prepared before the call, because the same
		// callUpdateNotification call is also used for marking as read.
		viewModel.setUpdateNotificationObject()
		viewModel.callUpdateNotification().observe(viewLifecycleOwner) {
			handleResponseOfDeleteNotification(it)
		}
	}

	private fun handleResponseOfDeleteNotification(state: State) {
		when (state) {
			is State.Success -> handleDeleteNotificationSuccess()
			is State.Error -> {
				handleShowNotificationError(state, { showNoInternetDialog() }, { })
			}
			is State.Loading -> progressBar(state.boolean)
			else -> {}
		}
	}

	private fun handleDeleteNotificationSuccess() {
		// Passing true makes the posted result carry the DELETED status.
		handleGoBack(true)
	}

	private fun displayHtml(html: String) {
		try {
			// The image getter targets the content TextView so that images in the HTML are drawn
			// into it.
			val imgGetter = ImageGetter(resources, requireView().tvContentOfNotification)
			val spannable = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imgGetter, null)
			requireView().tvContentOfNotification.apply {
				// Without a LinkMovementMethod, links in the spanned text would not respond to
				// taps.
				movementMethod =
					LinkMovementMethod.getInstance() // Must have line to redirect to link when click
				text = spannable
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
	}

	private fun showNoInternetDialog() {
		val typeDialog = TypeDialog.DIALOG_1_BUTTON
		typeDialog.title = resources.getString(R.string.IHP_ERROR)
		typeDialog.message = resources.getString(R.string.IHP_NO_NETWORK)
		typeDialog.btnMessage = resources.getString(R.string.IHP_GOT_IT)
		typeDialog.resImage = R.drawable.ic_shouldnt_do
		typeDialog.action = { }
		// The guard prevents stacking several dialogs when more than one request fails.
		if (!smallDialogView.isShowing()) {
			smallDialogView.showDialog(typeDialog)
		}
	}

	/**
	 * Layout inflated for this fragment; the synthetic view accessors used above refer to its ids.
	 */
	override fun initIdLayoutFragment(): Int {
		return R.layout.fragment_notification_detail
	}
}
