package vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step1_user

import kotlinx.android.synthetic.main.fragment_step1_user.*
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user.RegisterStep2UserFragment

/**
 * Page 0 of RegisterBloodDonationUserFragmentVer2: the event's date, place and time slots, as in
 * RegisterStep2UserFragment, but Next goes on to the questions page, which reads the chosen event
 * and time from here and submits.
 */
class RegisterStep1UserFragmentVer2(events: Events = Events()) : RegisterStep2UserFragment(events) {
    var checkFullFieldCallback: (Boolean) -> Unit = {}
    var clickNextPage: () -> Unit = {}

    override fun initView() {
        super.initView()
        // The first time slot is chosen from the start, so an event is all this page needs.
        checkFullFieldCallback(events.donateId != "")
    }

    override fun clickView() {
        onClick(btnNext) {
            clickNextPage()
        }
    }

    fun getUserEvent(): Events = events
}
