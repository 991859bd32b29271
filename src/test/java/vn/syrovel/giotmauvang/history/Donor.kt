package vn.syrovel.giotmauvang.history

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.result
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserSubmit
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.login.LoginViewModel
import vn.syrovel.giotmauvang.view.register.RegisterViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserViewModel
import java.time.LocalDate
import java.time.ZoneId

// What a donor does in the app, as the history and appointment tests need it.

const val DEMO = "079090001234"
const val PASSWORD = "Donor@123"
const val DEMO_PASSWORD = "Demo@123"
val DOB: Long = LocalDate.of(1995, 6, 20).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
private var seq = System.currentTimeMillis() % 1_000_000 * 100

/** Eight digits no other call gives. */
fun unique() = (++seq % 100_000_000).toString().padStart(8, '0')

/** A finger tap: the app's onClick{} listens for touch events. */
fun tap(view: View) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    idle(2)
}

fun Activity.back() = onBackPressed().also { idle(1) }

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id) ?: error("no view ${resources.getResourceEntryName(id)}")
fun Activity.text(id: Int) = view<TextView>(id).text.toString()
fun label(id: Int): String = context.getString(id)

/** The rows a RecyclerView shows, laid out on a phone-sized screen. */
fun rows(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
    rv.layout(0, 0, 1080, rv.measuredHeight)
    return (0 until rv.childCount).map(rv::getChildAt)
}

/** Presses the button of the confirm dialog last shown. */
fun confirm() {
    ShadowDialog.getShownDialogs().last { it is SmallDialogView }.findViewById<Button>(R.id.btnDialog).performClick()
    idle(2)
}

/** Logs in through the app's login view model, as LoginFragmentVer2 does. */
fun login(username: String, password: String = PASSWORD) {
    val vm = LoginViewModel(context)
    check(result(vm.login(username, password)) is State.Success)
    result(vm.getProfileUser())
    AuthService.setTypeUser(1)
}

/** A new donor signed up and logged in, with the birthday, gender and email a booking needs. */
fun newDonor(): User {
    AppRunner.backend // the app and the sign-up go to this sandbox's stand-in
    val id = "0792${unique()}"
    check(result(RegisterViewModel(context).createAccount(id, 2, "Tran Thi Thu", "09${id.takeLast(8)}", PASSWORD)) is State.Success)
    login(id)
    val user = JSON.decode(DataAccess["userInfo"], User::class.java).apply { dob = DOB; gender = 0; email = "d$id@example.com" }
    check(result(LoginViewModel(context).updateUserProfile(user)) is State.Success)
    return user
}

/** The logged-in donor books tour T03 (in two days), as the registration form sends it. */
fun book() = check(result(RegisterBloodDonationUserViewModel(context).createBDUser(UserSubmit("T03", "[]", "07:30 - 11:30"))) is State.Success)

/** Opens an item of the Profile tab. */
fun fromProfile(main: Activity, item: Int) {
    idle(1)
    main.view<BottomNavigation>(R.id.myBtnNav).setItemClick(BottomNavigation.FOURTH)
    idle(1)
    tap(main.view(item))
}
