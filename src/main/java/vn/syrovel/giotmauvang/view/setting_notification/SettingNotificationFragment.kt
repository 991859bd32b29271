/*
 * Shows three notification switches for SMS, email and in-app, seeded from the user record cached
 * as JSON under "userInfo". Leaving through system back or the header's back button writes the
 * switch states into that cached record. It then sends them to the view model as a UserConfig of
 * 1/0 flags and pops the fragment off the back stack.
 */
package vn.syrovel.giotmauvang.view.setting_notification

import androidx.activity.addCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.navigation.fragment.findNavController

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserConfig
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON

class SettingNotificationFragment : BaseFragment() {

    //region ============ Biến toàn cục ====================

    private val user by lazy {
        // Decoded on first access; any exception while decoding yields null, and then every switch
        // starts unchecked and the field assignments in saveCache are skipped.
        try {
            JSON.decode("${DataAccess.get("userInfo")}", User::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private val settingNotificationViewModel: SettingNotificationViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    //endregion

    //region ============ Phương thức khởi tạo ================

    override fun initViewModel() {

    }

    override fun initView() {
        // A flag counts as on only when it equals 1; a null user, config or flag leaves the switch
        // unchecked.
        requireView().findViewById<SwitchCompat>(R.id.scSMSNotification).isChecked =
            user?.userConfigInfo?.notiSMS == 1
        requireView().findViewById<SwitchCompat>(R.id.scEmailNotification).isChecked =
            user?.userConfigInfo?.notiEmail == 1
        requireView().findViewById<SwitchCompat>(R.id.scAppNotification).isChecked =
            user?.userConfigInfo?.notiApp == 1
    }

    //endregion

    //region ============ Các Event View ====================

    override fun clickView() {


        // Tied to this fragment's lifecycle, so it intercepts system back only while the fragment
        // is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // Saving first means the cached record holds the new flags whatever the view model
            // call returns.
            saveCache()
            settingNotificationViewModel.updateUserConfigAction(
                UserConfig(
                    notiSMS = if (requireView().findViewById<SwitchCompat>(R.id.scSMSNotification).isChecked) 1 else 0,
                    notiEmail = if (requireView().findViewById<SwitchCompat>(R.id.scEmailNotification).isChecked) 1 else 0,
                    notiApp = if (requireView().findViewById<SwitchCompat>(R.id.scAppNotification).isChecked) 1 else 0
                )
            ).observe(this@SettingNotificationFragment) { }
            // This enabled callback replaces the default back handling, so the screen is left by
            // popping here.
            findNavController().popBackStack()
        }


        // Mirrors the system-back path; a change to the saved flags must be made in both handlers.
        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick {
            saveCache()
            settingNotificationViewModel.updateUserConfigAction(
                UserConfig(
                    notiSMS = if (requireView().findViewById<SwitchCompat>(R.id.scSMSNotification).isChecked) 1 else 0,
                    notiEmail = if (requireView().findViewById<SwitchCompat>(R.id.scEmailNotification).isChecked) 1 else 0,
                    notiApp = if (requireView().findViewById<SwitchCompat>(R.id.scAppNotification).isChecked) 1 else 0
                )
            ).observe(this@SettingNotificationFragment) { }
            findNavController().popBackStack()
        }
    }

    //endregion

    //region ============ Các Phương thức dùng chung =========
    private fun saveCache() {
        // Checked maps to 1 and unchecked to 0, e.g. email on and SMS off gives notiEmail 1 and
        // notiSMS 0.
        user?.userConfigInfo?.notiEmail =
            if (requireView().findViewById<SwitchCompat>(R.id.scEmailNotification).isChecked) 1 else 0
        user?.userConfigInfo?.notiSMS =
            if (requireView().findViewById<SwitchCompat>(R.id.scSMSNotification).isChecked) 1 else 0
        user?.userConfigInfo?.notiApp =
            if (requireView().findViewById<SwitchCompat>(R.id.scAppNotification).isChecked) 1 else 0
        DataAccess.push("userInfo", JSON.encode(user))
    }
    //endregion

    //region ============ Phương thức của fragment ===========

    override fun initIdLayoutFragment(): Int = R.layout.fragment_setting_notification

    //endregion
}
