/*
 * Base fragment that fixes the lifecycle order for its subclasses: onCreate calls initViewModel,
 * onCreateView inflates the layout id from initIdLayoutFragment into fragView, and onViewCreated
 * runs initView and then clickView, logging each lifecycle step. It also gives subclasses helpers
 * that pass progress and keyboard handling to the host BaseActivity, show one- or two-button
 * dialogs through SmallDialogView, turn State.Error messages into localized error dialogs, and
 * take over back presses.
 */
package vn.syrovel.giotmauvang.base

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.NetworkResponse
import vn.syrovel.giotmauvang.util.LogCat

abstract class BaseFragment : Fragment() {
    /**
     * Holds the Bundle last passed to onSaveInstanceState; when it is set, onCreate gives it to
     * the superclass in place of savedInstanceState.
     */
    var bundle: Bundle? = null
    /**
     * Assigned in onCreateView, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragView: View
    val PERMISSIONS_CAMERA = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    val PICK_IMAGE_FROM_GALLERY_REQUEST = 1
    val REQUEST_READ_EXTERNAL_PERMISSION = 1
    private val MY_CAMERA_REQUEST_CODE = 100

    abstract fun initIdLayoutFragment() : Int

    abstract fun initView()

    abstract fun clickView()

    abstract fun initViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        bundle?.let {
            super.onCreate(it)
        } ?: super.onCreate(savedInstanceState)
        LogCat.d("Lifecycle in Fragment onCreate ${this::class.java.name}")
        // initViewModel runs here, before onCreateView, so it must not read fragView or any view.
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragView = inflater.inflate(initIdLayoutFragment(), container, false)
        LogCat.d("Lifecycle in Fragment onCreateView ${this::class.java.name}")
        return fragView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogCat.d("Lifecycle in Fragment onViewCreated ${this::class.java.name}")
        // initView runs before clickView, so listeners are attached to views that are already set
        // up.
        initView()
        clickView()
    }

    override fun onPause() {
        super.onPause()
        LogCat.d("Lifecycle in Fragment onPause ${this::class.java.name}")
    }

    override fun onStop() {
        super.onStop()
        LogCat.d("Lifecycle in Fragment onStop ${this::class.java.name}")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogCat.d("Lifecycle in Fragment onDestroy ${this::class.java.name}")
    }

    override fun onStart() {
        super.onStart()
        LogCat.d("Lifecycle in Fragment onStart ${this::class.java.name}")
    }

    override fun onResume() {
        super.onResume()
        LogCat.d("Lifecycle in Fragment onResume ${this::class.java.name}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogCat.d("Lifecycle in Fragment onDestroyView ${this::class.java.name}")
    }

    /**
     * Requires the host context to be a BaseActivity; any other host makes this cast throw
     * ClassCastException.
     */
    fun showProgressBar() {
        (context as BaseActivity).progressBarView()
    }

    fun hideProgressBar() {
        LogCat.i("progressBar hide")
        (context as BaseActivity).dismissProgressBar()
    }

    fun progressBar(isShow: Boolean) {
        LogCat.i("progressBar $isShow")
        if (isShow) {
            showProgressBar()
        } else {
            hideProgressBar()
        }
    }

    fun hideKeyBoard() {
        (context as BaseActivity).hideKeyBoard()
    }

    /**
     * Copies the arguments into the DIALOG_1_BUTTON settings and shows them in a new
     * SmallDialogView; requireContext() throws if the fragment is not attached.
     */
    fun dialog1Button(
        resImage: Int? = null,
        title: String = "",
        message: String = "",
        messageButton: String,
        unit: () -> Unit
    ) {
        TypeDialog.DIALOG_1_BUTTON.apply {
            this.title = title
            this.message = message
            this.resImage = resImage
            this.btnMessage = messageButton
            this.action = unit
        }.let {
            SmallDialogView(requireContext()).showDialog(it)
        }
    }

    /**
     * Works like dialog1Button but also sets a negative button label, and a null label is passed
     * to the dialog as it is.
     */
    fun dialog2Button(
        resImage: Int? = null,
        title: String = "",
        message: String = "",
        messageButton: String,
        messageButtonNegative: String? = null,
        unit: () -> Unit
    ) {
        TypeDialog.DIALOG_2_BUTTON.apply {
            this.title = title
            this.message = message
            this.resImage = resImage
            this.btnMessage = messageButton
            this.btnMessageNegative = messageButtonNegative
            this.action = unit
        }.let {
            SmallDialogView(requireContext()).showDialog(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps a reference to outState and writes the layout id under LAYOUT_ID before the
        // superclass adds its own state.
        bundle = outState
        outState?.let {
            it.putInt("LAYOUT_ID", initIdLayoutFragment())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds a one-button dialog with the error title, the got-it label and the ic_shouldnt_do
     * image, and passes action to the dialog.
     */
    fun showErrorDialog(message: String, action: () -> Unit) {
        TypeDialog.DIALOG_1_BUTTON.apply {
            title = resources.getString(R.string.IHP_ERROR)
            this.message = message
            btnMessage = resources.getString(R.string.IHP_GOT_IT)
            resImage = R.drawable.ic_shouldnt_do
            this.action = action
        }.let {
            SmallDialogView(requireContext()).showDialog(it)
        }
    }

    fun handleShowNotificationError(
        error: State.Error,
        networkErrorAction: () -> Unit,
        action: () -> Unit
    ) {
        LogCat.d("error.message" + error.message)
        // Only the exact message NETWORK_ERROR goes to networkErrorAction; any other message opens
        // the error dialog, and a null message shows as an empty string.
        when (error.message) {
            "NETWORK_ERROR" -> networkErrorAction()
            else -> showErrorDialog(error.message ?: "", action)
        }
    }

    fun handleShowResponseError(error: State.Error, action: () -> Unit) {
        // A null message shows nothing; any other message is used as a key to look up localized
        // text.
        error.message?.let {
            getErrorMessage(it)?.let { errorResponse ->
                showErrorDialog(errorResponse, action)
            }
        }
    }

    fun handleShowResponseError(error: String, action: () -> Unit) {
        showErrorDialog(
            getErrorMessage(error),
            action
        )
    }

    /**
     * Looks up errorMessage in NetworkResponse and returns its Vietnamese text when LocaleHelper
     * reports a Vietnamese locale, and its English text otherwise.
     */
    fun getErrorMessage(errorMessage: String): String {
        val response = NetworkResponse.find(errorMessage)
        return if (LocaleHelper.isVietnamese(requireContext())) {
            response.vnMessage
        } else {
            response.engMessage
        }
    }

    fun handleBackButton(process: () -> Unit) {
        // The callback is tied to this fragment's lifecycle, so it handles back presses only while
        // the fragment is started and is removed when the fragment is destroyed; each call adds
        // another callback, and the one added last runs first.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            process()
        }
    }
}
