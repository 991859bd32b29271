/*
 * Shows a full-width dialog anchored to the bottom of the screen that lets the user pick either
 * one date or a date range on a CalendarPicker, then passes the chosen timestamps to a callback.
 * Construction runs init() for the window and layout, then initView() to wire the listeners. The
 * isRange flag is shared by the mode switch, handleView() and the Continue click. handleView()
 * resets every label and disables Continue, calendar selections enable it again, and Continue
 * calls clickView and then dismisses.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.switchmaterial.SwitchMaterial
import java.util.Calendar
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.KeyBoardListener
import vn.syrovel.giotmauvang.custom.bindDimen
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.isVisible
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.customcalendar.CalendarPicker

/**
 * dateMode sets the starting mode: true opens in range mode, false in single-date mode.
 */
class DialogDatePickerBottom (
    context: Context, private val title: String, dateMode: Boolean
) : Dialog(context, R.style.Theme_Dialog), KeyBoardListener {
    private var c: Calendar? = null
    /**
     * Read by the Continue click to decide whether to send one date or a start/end pair, so it
     * must stay in step with the calendar's SelectionMode that handleView() sets.
     */
    private var isRange = false

    private val paddingBottom: Float by bindDimen(context, R.dimen.dp40)

    /**
     * Receives the result when Continue is pressed. In single mode endTime is always 0L.
     */
    var clickView: (startTime: Long, endTime: Long) -> Unit = { _, _ -> }

    /**
     * The JVM name is changed because the setter generated for the var clickView has the same JVM
     * signature, and the two declarations would clash without it.
     */
    @JvmName("setClickViewAction")
    fun setClickView(action: (startTime: Long, endTime: Long) -> Unit) {
        clickView = action
    }
    /**
     * The order matters: init() inflates the layout that initView() then looks up. Properties
     * declared below this block, such as getItem and selected, are assigned only after initView()
     * has run.
     */
    init {
        isRange = dateMode;
        init()
        initView()
    }
    var getItem: (String) -> Boolean = {
        it.isNotEmpty()
    }
    var selected = -1

    private fun init() {
        setContentView(R.layout.layout_dialog_date_picker_bottom)
        // Taps outside do not close the dialog, so it closes only through the close icon, back,
        // onDown or Continue.
        setCanceledOnTouchOutside(false)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setGravity(Gravity.BOTTOM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        window?.setWindowAnimations(R.style.Theme_Dialog_Animation)
    }

    private fun initView() {
        // Sets the initial visibility and calendar mode. isChecked is assigned before the switch
        // listener is registered, so this first state does not fire the listener or run
        // handleView() a second time.
        handleView(isRange)
        val swChangeMode = findViewById<SwitchMaterial>(R.id.swChangeMode)
        swChangeMode.isChecked = isRange
        findViewById<TextView>(R.id.tvTitleDatePicker).text = title
        findViewById<TextView>(R.id.tvCurrentMonth).text = Times.toMonthYear(Calendar.getInstance().timeInMillis, context)
        findViewById<ImageView>(R.id.tvClose).onClick {
            dismiss()
        }
        // Runs when a range is completed. It acts only while the range row is shown, which
        // tvSelectFromDate's visibility stands in for. It fills in the "to" date, highlights the
        // "to" side, dims the "from" side and enables Continue.
        findViewById<CalendarPicker>(R.id.rvDate).setOnRangeSelectedListener { startDate, endDate, startLabel, endLabel ->
            Log.d("startDate", "$startDate and $endDate and $startLabel and $endLabel")
            if (findViewById<TextView>(R.id.tvSelectFromDate).isVisible()) {
                findViewById<Button>(R.id.btnContinueDatePicker).enable()
                findViewById<Button>(R.id.btnContinueDatePicker).backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimaryNew)
                findViewById<TextView>(R.id.tvSelectToDate).text = Times.format(endDate.time, "dd/MM/yyyy")
                findViewById<TextView>(R.id.tvSelectToDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                findViewById<TextView>(R.id.tvTileToDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                findViewById<TextView>(R.id.tvSelectFromDate).setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisable))
                findViewById<TextView>(R.id.tvTileFromDate).setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisable))
            }
        }
        // Runs when a first date is picked, and moves the month header to that date. In single
        // mode it shows the date and enables Continue. In range mode it only fills in "from" and
        // highlights it, and Continue stays disabled until the range listener fires.
        findViewById<CalendarPicker>(R.id.rvDate).setOnStartSelectedListener { startDate, label ->
            Log.d("startDate222", "$startDate and $label")
            findViewById<TextView>(R.id.tvCurrentMonth).text = Times.toMonthYear(startDate.time, context)
            if (findViewById<TextView>(R.id.tvSelectDate).isVisible()) {
                findViewById<TextView>(R.id.tvSelectDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                findViewById<Button>(R.id.btnContinueDatePicker).enable()
                findViewById<Button>(R.id.btnContinueDatePicker).backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimaryNew)
                findViewById<TextView>(R.id.tvSelectDate).text = Times.format(startDate.time, "dd/MM/yyyy")
            } else {
                findViewById<TextView>(R.id.tvSelectFromDate).text = Times.format(startDate.time, "dd/MM/yyyy")
                findViewById<TextView>(R.id.tvSelectFromDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                findViewById<TextView>(R.id.tvTileFromDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                findViewById<TextView>(R.id.tvSelectToDate).setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisable))
                findViewById<TextView>(R.id.tvTileToDate).setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisable))
            }
        }
        // Each toggle goes through handleView(), which clears earlier selections from the labels
        // and disables Continue. tvDateMode text changes only here, not in initView().
        findViewById<SwitchMaterial>(R.id.swChangeMode).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                isRange = true
                findViewById<TextView>(R.id.tvDateMode).text =
                    context.getString(R.string.IHP_TIME_RANGE)
                handleView(isRange)
            } else {
                isRange = false
                findViewById<TextView>(R.id.tvDateMode).text =
                    context.getString(R.string.IHP_DATE)
                handleView(isRange)
            }
        }
        findViewById<Button>(R.id.btnContinueDatePicker).onClick {
            // In single mode selectDate is sent with 0L as the end. In range mode the calendar's
            // startDate and endDate are sent.
            if(!isRange) clickView(findViewById<CalendarPicker>(R.id.rvDate).selectDate, 0L)
            else {
                clickView(
                    findViewById<CalendarPicker>(R.id.rvDate).startDate,
                    findViewById<CalendarPicker>(R.id.rvDate).endDate
                )
            }
            dismiss()
        }
    }

    /**
     * Resets the view to "nothing chosen": every date label shows the placeholder, the "from" side
     * is highlighted, the "to" side is dimmed and Continue is disabled. Then it shows the range
     * row (flag true) or the single-date row (flag false) and sets the matching calendar
     * SelectionMode.
     */
    private fun handleView(flag: Boolean) {
        findViewById<TextView>(R.id.tvTileFromDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        findViewById<TextView>(R.id.tvSelectDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        findViewById<TextView>(R.id.tvSelectFromDate).setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        findViewById<TextView>(R.id.tvTileToDate).setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisable))
        findViewById<TextView>(R.id.tvSelectToDate).setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisable))
        findViewById<TextView>(R.id.tvSelectToDate).text = context.getString(R.string.IHP_CHOOSE_DATE)
        findViewById<TextView>(R.id.tvSelectFromDate).text = context.getString(R.string.IHP_CHOOSE_DATE)
        findViewById<TextView>(R.id.tvSelectDate).text = context.getString(R.string.IHP_CHOOSE_DATE)
        findViewById<Button>(R.id.btnContinueDatePicker).disable()
        findViewById<Button>(R.id.btnContinueDatePicker).backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorButtonDisable)
        if (!flag) {
            findViewById<TextView>(R.id.tvTileFromDate).gone()
            findViewById<TextView>(R.id.tvSelectFromDate).gone()
            findViewById<ImageView>(R.id.ivSelectDate).gone()
            findViewById<TextView>(R.id.tvTileToDate).gone()
            findViewById<TextView>(R.id.tvSelectToDate).gone()
            findViewById<TextView>(R.id.tvDateBook).visible()
            findViewById<TextView>(R.id.tvSelectDate).visible()
            findViewById<CalendarPicker>(R.id.rvDate).setMode(CalendarPicker.SelectionMode.SINGLE)
        } else {
            findViewById<TextView>(R.id.tvTileFromDate).visible()
            findViewById<TextView>(R.id.tvSelectFromDate).visible()
            findViewById<ImageView>(R.id.ivSelectDate).visible()
            findViewById<TextView>(R.id.tvTileToDate).visible()
            findViewById<TextView>(R.id.tvSelectToDate).visible()
            findViewById<TextView>(R.id.tvDateBook).gone()
            findViewById<TextView>(R.id.tvSelectDate).gone()
            findViewById<CalendarPicker>(R.id.rvDate).setMode(CalendarPicker.SelectionMode.RANGE)
        }
    }

    /**
     * Left empty, so the KeyBoardListener up event has no effect on this dialog.
     */
    override fun onUp() {
    }

    /**
     * The KeyBoardListener down event closes the dialog without calling clickView.
     */
    override fun onDown() = dismiss()

    /**
     * Logs the event, then falls back to the default Dialog back handling. No result is sent to
     * clickView.
     */
    override fun onBackPressed() {
        LogCat.d("onBackPressed")
        super.onBackPressed()
    }
}
