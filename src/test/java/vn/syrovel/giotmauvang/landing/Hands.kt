package vn.syrovel.giotmauvang.landing

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.result
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.*
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.home.HomeFragment
import vn.syrovel.giotmauvang.view.login.LoginViewModel
import java.net.HttpURLConnection
import java.net.URL

// The user's hands and session, for the landing and profile tests.

const val DEMO = "079090001234"
const val DEMO_PW = "Demo@123"
const val PW = "Lan@1234"

fun str(id: Int): String = context.getString(id)
fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
fun error(field: View) = text(field, R.id.tvError)
fun MainNavActivity.screen(): View = destination(this).requireView()
fun MainNavActivity.tab() = (destination(this) as HomeFragment).childFragmentManager.findFragmentById(R.id.fragmentContainer)!!
fun MainNavActivity.toTab(tab: Int): View = findViewById<BottomNavigation>(R.id.myBtnNav).setItemClick(tab).let { idle(1); tab().requireView() }

/** A finger tap: the app's onClick{} listens for touch events. */
fun tap(view: View, seconds: Long = 2) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    idle(seconds)
}

fun type(field: CustomInputField, s: String) = field.doAfterText().setText(s).also { idle() }

/** The rows a RecyclerView shows, laid out on a phone-sized screen. */
fun rows(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
    rv.layout(0, 0, 1080, rv.measuredHeight)
    return (0 until rv.childCount).map(rv::getChildAt)
}

/** Every row of a RecyclerView's list, bound as it would be when scrolled to. */
fun bound(rv: RecyclerView): List<View> {
    @Suppress("UNCHECKED_CAST") val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until a.itemCount).map { i -> a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
}

inline fun <reified T : Dialog> shown(): T = ShadowDialog.getShownDialogs().last { it is T && it.isShowing } as T

/** In the list dialog shown last, taps the row that reads [row]. */
fun pickRow(row: String) {
    rows(ShadowDialog.getLatestDialog().findViewById(R.id.rvPlace)).first { text(it, R.id.tvPlace).trim() == row }.performClick()
    idle(2)
}

/** Presses the main button of the message dialog shown last. */
fun ok() = shown<SmallDialogView>().findViewById<Button>(R.id.btnDialog).performClick().also { idle(2) }

/** Sets the date in the system date picker shown last and confirms it. */
fun pickDate(year: Int, month: Int, day: Int) = (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
    updateDate(year, month, day)
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle() // the dialog hands the click over through its handler
}

fun cachedUser(): User = JSON.decode(DataAccess["userInfo"], User::class.java)!!

/** Logs in through the app's login view model, as the login screen does (the profile gets cached). */
fun login(username: String, password: String = PW) {
    val vm = LoginViewModel(context)
    check(result(vm.login(username, password)) is State.Success && result(vm.getProfileUser()) is State.Success)
    AuthService.setTypeUser(AuthService.AUTHORIZED)
}

/** The session lives in statics, which outlive a test. */
fun loggedOut() = AuthService.setTypeUser(AuthService.UNAUTHORIZED).also { AuthService.token = null }

/** A new account signed up on the stand-in (name, phone and password, as the register screen sends them), logged in. */
fun newAccount() {
    val id = "0792" + (System.nanoTime() / 1000 % 100_000_000).toString().padStart(8, '0')
    (URL(AppRunner.backend + "user/register").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
        val pw = Hash.getPublicKey(Hash.md5(PW))
        outputStream.write("""{"personalId":"$id","name":"Pham Thi Lan","phone":"09${id.takeLast(8)}","password":"$pw"}""".toByteArray())
        check(inputStream.reader().readText().contains("USER_REGISTER_2000"))
    }
    login(id)
}
