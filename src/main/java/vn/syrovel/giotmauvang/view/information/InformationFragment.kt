/*
 * Shows the signed-in user's stored profile read-only and routes to the edit screens. The User is
 * decoded from the "userInfo" entry in DataAccess. initViewModel sets it from a lazily decoded
 * copy, and initView decodes it again, derives an account state from which fields are filled, and
 * uses that state to pick the visible edit icons. Both the header back button and the system back
 * press go to one handler, whose target depends on an optional "EVENT_INFOR" argument.
 */
package vn.syrovel.giotmauvang.view.information

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.TypeAccount
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Times

class InformationFragment : BaseFragment() {
    private lateinit var user: User
    /**
     * Decoded once per fragment instance; if decoding yields null, the !! in initViewModel throws.
     */
    private val userInit: User? by lazy {
        JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
    }
    private var userAccountState: Int = 0
    /**
     * Read once per instance. Any non-null value sends back navigation to the profile screen
     * instead of popping the back stack.
     */
    private val errorInformation: String? by lazy {
        arguments?.getString("EVENT_INFOR")
    }

    override fun initViewModel() {
        Log.d("checkactivity","viewmodel")
        user = userInit!!
    }

    override fun initView() {
        user = updateUser()
        Log.d("checkuser11333",DataAccess.get("userInfo").toString())
        userAccountState = detectUser()
        handleAccountEditable()
        requireView().findViewById<TextView>(R.id.tvIdentifyNumber).text =
            getText(user.personalId)
        requireView().findViewById<TextView>(R.id.tvName).text = getText(user.name)
        // Both null and 0 are shown as "-"; any other value is formatted as day/month/year.
        requireView().findViewById<TextView>(R.id.tvUserDoB).text = if (user.dob != null) {
            if (user.dob != 0L) Times.format(user.dob, "dd/MM/yyyy") else "-"
        } else "-"
        // Only the codes 1 and 0 are mapped; null or any other code shows "-".
        requireView().findViewById<TextView>(R.id.tvSexual).text = when (user.gender) {
            1 -> getString(R.string.IHP_GENDER_MALE)
            0 -> getString(R.string.IHP_GENDER_FEMALE)
            else -> "-"
        }
        requireView().findViewById<TextView>(R.id.tvUserJob).text = getText(user.job)
        requireView().findViewById<TextView>(R.id.tvContactAddress).text =
            getText(user.address)
        requireView().findViewById<TextView>(R.id.tvPhoneNumber).text = getText(user.phone)
        requireView().findViewById<TextView>(R.id.tvLandLine).text = getText(user.landline)
        requireView().findViewById<TextView>(R.id.tvUserEmail).text = getText(user.email)
        requireView().findViewById<ImageView>(R.id.ivCamera).bringToFront()
    }

    private fun handleAccountEditable() {
        // New accounts can edit both sections. Otherwise the personal-information icon is hidden,
        // while the contact icon stays visible in both branches.
        if (userAccountState == TypeAccount.NEWACCOUNT.type) {
            requireView().findViewById<ImageView>(R.id.ivChangeInformation).visible()
            requireView().findViewById<ImageView>(R.id.ivChangeContact).visible()
        } else {
            requireView().findViewById<ImageView>(R.id.ivChangeInformation).gone()
            requireView().findViewById<ImageView>(R.id.ivChangeContact).visible()
        }
    }

    private fun detectUser(): Int {
        // All three of dob, gender and job must be non-null to get INFORMATION. For example, a
        // user with dob and gender set but job null counts as NEWACCOUNT.
        return if (user.dob != null && user.gender != null && user.job != null) TypeAccount.INFORMATION.type
        else TypeAccount.NEWACCOUNT.type
    }

    override fun clickView() {
        Log.d("checkactivity","clickview")

        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick_2 {
            handleBackClick()
        }
        // The fragment is the lifecycle owner here, so the callback only intercepts back presses
        // while this fragment is started, and it is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBackClick()
        }
        requireView().findViewById<ImageView>(R.id.ivChangeContact).onClick {
            findNavController().navigate(R.id.action_informationFragment_to_editPersonalContactFragment)
        }
        requireView().findViewById<ImageView>(R.id.ivChangeInformation).onClick {
            findNavController().navigate(R.id.action_informationFragment_to_editPersonalInformationFragment)
        }
        requireView().findViewById<ImageView>(R.id.ivCamera).onClick {
            // No action on tap
        }
        requireView().findViewById<ImageView>(R.id.ivUserAvatar).onClick {
            // No action on tap
        }
    }

    private fun handleBackClick() {
        if (errorInformation == null) {
            findNavController().popBackStack()
        } else findNavController().navigate(R.id.action_informationFragment_to_profileFragment)
    }

    private fun getText(text: String?): String {
        // Text made only of spaces is not empty, so it is shown as-is rather than as "-".
        return if (!text.isNullOrEmpty()) text else "-"
    }

    private fun updateUser(): User {
        // Reads this.user for the comparison and the fallback, so initViewModel must already have
        // assigned it or the lateinit access throws. A null decode keeps the existing user.
        val user =
            JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
        return if (user != null && user != this.user) user else this.user
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_information
    }
}
