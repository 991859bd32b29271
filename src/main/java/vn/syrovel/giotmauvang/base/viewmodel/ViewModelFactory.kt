/*
 * Creates the app's view models for ViewModelProvider by matching the requested class against a
 * fixed list of screen view models and constructing the match by hand. Most constructors receive
 * the Context held by the factory, and the rest take no arguments. A request that matches none of
 * the branches fails with IllegalArgumentException, so each new view model class needs a branch
 * here before a screen asks the provider for it.
 */
package vn.syrovel.giotmauvang.base.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import vn.syrovel.giotmauvang.view.blood_donation_certificate.CertificateViewModel
import vn.syrovel.giotmauvang.view.calendar_donation.EventViewModel
import vn.syrovel.giotmauvang.view.cancelregistration.CancelRegistrationViewModel
import vn.syrovel.giotmauvang.view.createNewPassword.NewPasswordViewModel
import vn.syrovel.giotmauvang.view.createpassword.CreatePasswordViewModel
import vn.syrovel.giotmauvang.view.donation.historyDonation.DonationHistoryBloodViewModel
import vn.syrovel.giotmauvang.view.donation.historyDonation.detailDonation.ExchangeBloodViewModel
import vn.syrovel.giotmauvang.view.donation.historyDonation.detailDonation.OldRatingViewModel
import vn.syrovel.giotmauvang.view.donation_history.BloodResultDetailViewModel
import vn.syrovel.giotmauvang.view.donation_history.RatingViewModel
import vn.syrovel.giotmauvang.view.faq.FAQViewModel
import vn.syrovel.giotmauvang.view.forgotPassword.ForgotPasswordViewModel
import vn.syrovel.giotmauvang.view.landing_page.LandingPageViewModel
import vn.syrovel.giotmauvang.view.login.LoginViewModel
import vn.syrovel.giotmauvang.view.notification.NotificationViewModel
import vn.syrovel.giotmauvang.view.notification_detail.NotificationDetailViewModel
import vn.syrovel.giotmauvang.view.otp.OTPViewModel
import vn.syrovel.giotmauvang.view.preload.PreloadViewModel
import vn.syrovel.giotmauvang.view.profile.LogOutViewModel
import vn.syrovel.giotmauvang.view.redeem_gift.ReceiveOrPassViewModel
import vn.syrovel.giotmauvang.view.redeem_gift.RedeemGiftViewModel
import vn.syrovel.giotmauvang.view.redeem_gift.RedeemQRViewModel
import vn.syrovel.giotmauvang.view.register.RegisterViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.ProvinceViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile.RegisterUserProfileViewModel
import vn.syrovel.giotmauvang.view.setting_notification.SettingNotificationViewModel

/**
 * The context is kept for the factory's whole life and passed into each view model built with a
 * Context constructor, so those view models hold whatever context the caller supplied.
 */
class ViewModelFactory (val context: Context)
    : ViewModelProvider.NewInstanceFactory() {

    /**
     * ViewModelProvider calls this when its store has no instance for the requested class. Each
     * call constructs a new object, and reuse across configuration changes comes from the
     * provider's store, not from this method.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Logs at debug level each time the provider asks for a new instance.
        Log.d("ViewModel", "ViewModelFactory ne!!!")

        // Branches are tested top to bottom and the first true test wins.
        // modelClass.isAssignableFrom(X) is true when the requested class is X itself or a
        // supertype of X, so asking for a supertype shared by several listed classes would return
        // whichever of them appears first. For example, create(LoginViewModel::class.java) stops
        // at the first branch and returns LoginViewModel(context).
        return when {
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                LoginViewModel(context)
            }
            modelClass.isAssignableFrom(OTPViewModel::class.java) -> {
                OTPViewModel(context)
            }
            modelClass.isAssignableFrom(CreatePasswordViewModel::class.java) -> {
                CreatePasswordViewModel(context)
            }
            modelClass.isAssignableFrom(DonationHistoryBloodViewModel::class.java) -> {
                DonationHistoryBloodViewModel(context)
            }
            modelClass.isAssignableFrom(OldRatingViewModel::class.java) -> {
                OldRatingViewModel(context)
            }
            modelClass.isAssignableFrom(PreloadViewModel::class.java) -> {
                PreloadViewModel(context)
            }
            modelClass.isAssignableFrom(DonationHistoryBloodViewModel::class.java) -> {
                DonationHistoryBloodViewModel(context)
            }
            modelClass.isAssignableFrom(EventViewModel::class.java) -> {
                EventViewModel(context)
            }

            modelClass.isAssignableFrom(LogOutViewModel::class.java) -> {
                LogOutViewModel(context)
            }
            modelClass.isAssignableFrom(ExchangeBloodViewModel::class.java) -> {
                ExchangeBloodViewModel(context)
            }
            modelClass.isAssignableFrom(NotificationViewModel::class.java) -> {
                NotificationViewModel(context)
            }
            modelClass.isAssignableFrom(ForgotPasswordViewModel::class.java) -> {
                ForgotPasswordViewModel(context)
            }
            modelClass.isAssignableFrom(NewPasswordViewModel::class.java) -> {
                NewPasswordViewModel(context)
            }
            // SettingNotificationViewModel is built without the context. This and the other
            // no-argument branches mirror their classes' constructors, so adding a Context
            // parameter to one of those classes means changing its branch too.
            modelClass.isAssignableFrom(SettingNotificationViewModel::class.java) -> {
                SettingNotificationViewModel()
            }

            modelClass.isAssignableFrom(RegisterBloodDonationUserViewModel::class.java) -> {
                RegisterBloodDonationUserViewModel(context)
            }
            modelClass.isAssignableFrom(RegisterUserProfileViewModel::class.java) -> {
                RegisterUserProfileViewModel(context)
            }
            modelClass.isAssignableFrom(LocationViewModel::class.java) -> {
                LocationViewModel(context)
            }
            modelClass.isAssignableFrom(ProvinceViewModel::class.java) -> {
                ProvinceViewModel(context)
            }

            modelClass.isAssignableFrom(CancelRegistrationViewModel::class.java) -> {
                CancelRegistrationViewModel(context)
            }

            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> {
                RegisterViewModel(context)
            }
            modelClass.isAssignableFrom(FAQViewModel::class.java) -> {
                FAQViewModel()
            }
            modelClass.isAssignableFrom(CertificateViewModel::class.java) -> {
                CertificateViewModel(context)
            }
            modelClass.isAssignableFrom(RatingViewModel::class.java) -> {
                RatingViewModel(context)
            }
            modelClass.isAssignableFrom(NotificationDetailViewModel::class.java) -> {
                NotificationDetailViewModel()
            }
            modelClass.isAssignableFrom(RedeemGiftViewModel::class.java) -> {
                RedeemGiftViewModel()
            }
            modelClass.isAssignableFrom(ReceiveOrPassViewModel::class.java) -> {
                ReceiveOrPassViewModel()
            }
            modelClass.isAssignableFrom(RedeemQRViewModel::class.java) -> {
                RedeemQRViewModel()
            }
            modelClass.isAssignableFrom(LandingPageViewModel::class.java) -> {
                LandingPageViewModel()
            }
            modelClass.isAssignableFrom(BloodResultDetailViewModel::class.java) -> {
                BloodResultDetailViewModel()
            }
            else -> {
                // Reached for any class not listed above, including existing view models that have
                // no branch; the message carries the full class name to show which class was
                // requested.
                throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
        } as T
    }
}
