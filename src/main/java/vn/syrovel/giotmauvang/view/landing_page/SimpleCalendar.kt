/*
 * Draws a Monday-first month grid of 42 day buttons inside six row layouts and keeps one day
 * selected. Construction only inflates the layout and finds the rows and title; nothing is drawn
 * until setUserCurrentMonthYear stores a 1-based month and year and runs initData. initData builds
 * the buttons, then initCalendarWithDate fills them. Each filled button carries a tag of day,
 * zero-based month and year. onDayClick reads that tag to restyle the old and new selection, then
 * passes the click to the DayClickListener, so setClicked works only after that first fill.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build.VERSION_CODES
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import java.util.Calendar
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.bindDimen

class SimpleCalendar : LinearLayout {
    var weekOneLayout: LinearLayout? = null
    var weekTwoLayout: LinearLayout? = null
    var weekThreeLayout: LinearLayout? = null
    var weekFourLayout: LinearLayout? = null
    var weekFiveLayout: LinearLayout? = null
    var weekSixLayout: LinearLayout? = null
    private val buttonWidth by bindDimen(R.dimen.dp44)
    private val textSize by bindDimen(R.dimen.sp17)
    private lateinit var calendar: Calendar
    /**
     * Today's day of month from the system clock. currentDateMonth and currentDateYear, unlike it,
     * hold the caller's 1-based month and year.
     */
    private var currentDateDay: Int = 0
    /**
     * Last selection, read from a button tag; the month is zero-based.
     */
    private var pickedDateDay: Int = 0
    /**
     * The month shown in the grid. It is zero-based once initCalendarWithDate has run.
     */
    private var chosenDateDay: Int = 0
    private var currentDateMonth: Int = 0
    private var pickedDateMonth: Int = 0
    private var chosenDateMonth: Int = 0
    private var currentDateYear: Int = 0
    private var pickedDateYear: Int = 0
    private var chosenDateYear: Int = 0
    var defaultButtonParams: LinearLayout.LayoutParams? = null
    private var userButtonParams: LinearLayout.LayoutParams? = null
    private lateinit var weeks: Array<LinearLayout?>
    private lateinit var days: Array<Button?>
    private var currentDate: TextView? = null
    private var userDrawable: Drawable? = null
    private var isLoad = false
    var userMonth = 0
    var userYear = 0
    private var mListener: DayClickListener? = null
    private var att: AttributeSet? = null
    /**
     * The button styled as selected; onDayClick restores its look when another day is picked.
     */
    private var selectedDayButton: Button? = null
    private var flag = false

    constructor(context: Context) : super(context) {
        init(context)
        Log.d("check134", "1")
    }

    constructor(context: Context, atts: AttributeSet?) : super(context, atts) {
        att = atts
        init(context)
        Log.d("check134", "2")
        Log.d("check134", atts.toString())
    }


    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
        Log.d("check134", "3")
    }


    /**
     * Storing the month and year here draws nothing; setUserCurrentMonthYear must still be called.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        userMonth: Int,
        userYear: Int
    ) : super(context, attrs) {
        att = attrs
        this.userMonth = userMonth
        this.userYear = userYear

        init(context)
        Log.d("check134", "2")
        Log.d("check134", attrs.toString())
    }

    @RequiresApi(VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int,
        userMonth: Int,
        userYear: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.userMonth = userMonth
        this.userYear = userYear
        init(context)

    }

    private fun init(context: Context) {
        // With attachToRoot set to true the layout becomes this view's child, so the lookups below
        // search this view's own tree.
        val view = LayoutInflater.from(context).inflate(R.layout.item_calendar, this, true)
        weekOneLayout = view.findViewById<View>(R.id.calendar_week_1) as LinearLayout
        weekTwoLayout = view.findViewById<View>(R.id.calendar_week_2) as LinearLayout
        weekThreeLayout = view.findViewById<View>(R.id.calendar_week_3) as LinearLayout
        weekFourLayout = view.findViewById<View>(R.id.calendar_week_4) as LinearLayout
        weekFiveLayout = view.findViewById<View>(R.id.calendar_week_5) as LinearLayout
        weekSixLayout = view.findViewById<View>(R.id.calendar_week_6) as LinearLayout
        currentDate = view.findViewById<View>(R.id.current_date) as TextView
    }


    private fun initData() {
        val res = resources
        val metrics = res.displayMetrics
        calendar = Calendar.getInstance()
        // This must run before addDaysInCalendar, which fills the days array allocated here. Every
        // call rebuilds all 42 buttons.
        initializeDaysWeeks()

        // chosenDateMonth is passed below as currentDateMonth - 1, so the today checks in
        // initCalendarWithDate end up comparing only the day number. The cell whose number equals
        // today's day of month is highlighted in whatever month the caller set.
        currentDateDay = calendar.get(Calendar.DAY_OF_MONTH)
        chosenDateDay = currentDateDay
        currentDateMonth = userMonth
        chosenDateMonth = currentDateMonth
        currentDateYear = userYear
        chosenDateYear = currentDateYear
        // For month 3 this gives the month label, a space, then "3, " and the year.
        val title = resources.getString(R.string.IHP_UNIT_MONTH) + " " + currentDateMonth+ ", " + currentDateYear
        Log.d("eee11", title);
        currentDate!!.text = title


        defaultButtonParams = daysLayoutParams
        addDaysInCalendar(defaultButtonParams!!, context, metrics)
        // Converts to Calendar's zero-based month, so 3 becomes 2, which is March.
        initCalendarWithDate(chosenDateYear, chosenDateMonth - 1, chosenDateDay)
    }


    private fun initializeDaysWeeks() {
        weeks = arrayOfNulls(6)
        days = arrayOfNulls(42)
        weeks[0] = weekOneLayout
        weeks[1] = weekTwoLayout
        weeks[2] = weekThreeLayout
        weeks[3] = weekFourLayout
        weeks[4] = weekFiveLayout
        weeks[5] = weekSixLayout
    }


    private fun initCalendarWithDate(year: Int, month: Int, day: Int) {
        if (calendar == null) {
            calendar = Calendar.getInstance()
        }
        // Moving to the 1st gives both the month length and the weekday that sets the grid offset.
        calendar!!.set(year, month, 1)

        val maxDay = calendar!!.getActualMaximum(Calendar.DATE)
        Log.d("checkdatofmonth", "" + maxDay)
        chosenDateYear = year
        chosenDateMonth = month
        chosenDateDay = day

        calendar!!.set(year, month, 1)
        // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday.
        val firstDateNum = calendar!!.get(Calendar.DAY_OF_WEEK)
        Log.d("firstdateof", "" + firstDateNum)

        calendar!!.set(year, month, calendar!!.getActualMaximum(Calendar.DATE))

        // Weeks start on Monday: Monday fills from the first cell, Sunday from the last cell of the first row
        if (firstDateNum == 2) {
            // A Monday start gives offset 0, so a 31-day month fills cells 0 to 30.
            var count = 1
            val range = maxDay + firstDateNum - 2
            var i = firstDateNum - 2
            while (i < range) {
                // Today's cell changes only its text colour; its background stays as
                // addDaysInCalendar left it.
                if (currentDateMonth - 1 == chosenDateMonth &&
                    currentDateYear == chosenDateYear && count == currentDateDay
                ) {
                    days[i]!!.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryNew))

                } else {
                    days[i]!!.setTextColor(Color.BLACK)
                    days[i]!!.setBackgroundColor(0)
                }

                // Cells outside the filled range keep their grey text and get no number, tag or
                // click listener.
                days[i]!!.tag = intArrayOf(count, chosenDateMonth, chosenDateYear)
                days[i]!!.text = "" + count
                days[i]!!.setOnClickListener { v: View -> onDayClick(v) }
                count++
                i++
            }
        } else if (firstDateNum == 1) {
            // A Sunday start is the last column, offset 6. A 31-day month then fills cells 6 to
            // 36, the widest span, which still fits in 42.
            val range = 6 + maxDay
            var count = 1
            for (i in 6 until range) {
                if (currentDateMonth - 1 == chosenDateMonth &&
                    currentDateYear == chosenDateYear && count == currentDateDay
                ) {
                    days[i]!!.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryNew))

                } else {
                    days[i]!!.setTextColor(Color.BLACK)
                    days[i]!!.setBackgroundColor(0)
                }

                days[i]!!.tag = intArrayOf(count, chosenDateMonth, chosenDateYear)
                days[i]!!.text = "" + count
                days[i]!!.setOnClickListener { v: View -> onDayClick(v) }
                count++
            }
        } else {
            // For Tuesday to Saturday the offset is firstDateNum - 2. A 30-day month starting on
            // Wednesday (4) fills cells 2 to 31.
            val range = maxDay + firstDateNum - 2
            var count = 1
            var i = firstDateNum - 2
            while (i < range) {
                if (currentDateMonth - 1 == chosenDateMonth &&
                    currentDateYear == chosenDateYear && count == currentDateDay
                ) {
                    days[i]!!.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryNew))

                } else {
                    days[i]!!.setTextColor(Color.BLACK)
                    days[i]!!.setBackgroundColor(0)
                }

                days[i]!!.tag = intArrayOf(count, chosenDateMonth, chosenDateYear)
                days[i]!!.text = "" + count
                days[i]!!.setOnClickListener { v: View -> onDayClick(v) }
                count++
                i++
            }
        }

        calendar!!.set(chosenDateYear, chosenDateMonth, chosenDateDay)
    }

    private fun onDayClick(v: View?) {
        Log.d("runn11", "run $v")
        // pickedDateDay still holds the previous selection here. If that was today's cell, it gets
        // back the accent text and white border; any other cell loses its background and turns
        // black unless its text is red.
        if (selectedDayButton != null) {
            if (chosenDateYear == currentDateYear && chosenDateMonth == currentDateMonth - 1 &&
                pickedDateDay == currentDateDay
            ) {
                selectedDayButton!!.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryNew))
                selectedDayButton!!.background = ContextCompat.getDrawable(
                    getContext(),
                    R.drawable.bg_border_white
                )
            } else {
                selectedDayButton!!.setBackgroundColor(0)
                if (selectedDayButton!!.currentTextColor != Color.RED) {
                    selectedDayButton!!.setTextColor(resources.getColor(R.color.colorBlack))
                }
            }
        }
        selectedDayButton = v as Button?
        if (selectedDayButton!!.tag != null) {
            val tag = selectedDayButton!!.tag as IntArray
            pickedDateDay = tag[0]
            pickedDateMonth = tag[1]
            pickedDateYear = tag[2]
        }

        // Both branches draw the blue circle. Only the second one leaves red text red.
        if (pickedDateYear == currentDateYear && pickedDateMonth == currentDateMonth - 1 && pickedDateDay == currentDateDay) {
            selectedDayButton!!.background =
                ContextCompat.getDrawable(getContext(), R.drawable.circle_button_blue)
            selectedDayButton!!.setTextColor(Color.WHITE)
        } else {
            selectedDayButton!!.background =
                ContextCompat.getDrawable(getContext(), R.drawable.circle_button_blue)
            if (selectedDayButton!!.currentTextColor != Color.RED) {
                selectedDayButton!!.setTextColor(Color.WHITE)
            }
        }
        // The listener gets the button itself and can read the day, month and year from its tag.
        mListener?.onDayClick(v)


    }

    private fun addDaysInCalendar(
        buttonParams: LinearLayout.LayoutParams,
        context: Context,
        metrics: DisplayMetrics
    ) {
        var btn: Button
        var count = 0
        // Six rows of seven cells, so a cell's index is row * 7 + column, which is the index the
        // day offsets use.
        for (i in 0..5) {
            weeks[i]!!.removeAllViews()
            for (j in 0..6) {
                btn = Button(context)
                // Grey stays on cells that initCalendarWithDate never fills.
                btn.setTextColor(Color.parseColor(CUSTOM_GREY))
                btn.setBackgroundColor(0)
                // All 42 buttons share this one params object.
                btn.layoutParams = buttonParams
                // Density is cut to an integer before scaling, so density 2.75 gives 16 and 1.5
                // gives 8, in sp.
                btn.textSize = (metrics.density.toInt() * 8).toFloat()
                btn.setSingleLine()
                days[count] = btn
                weeks[i]!!.addView(btn)
                count++
            }
        }
    }

    /**
     * A new object is built on each read. Weight 1 lets the seven cells share a row's spare width
     * equally.
     */
    private val daysLayoutParams: LinearLayout.LayoutParams
        private get() {
            val buttonParams = LinearLayout.LayoutParams(
                buttonWidth,
                buttonWidth
            )
            buttonParams.weight = 1f
            return buttonParams
        }

    fun setUserDaysLayoutParams(userButtonParams: LinearLayout.LayoutParams?) {
        this.userButtonParams = userButtonParams
    }

    fun setUserCurrentMonthYear(month: Int, year: Int) {
        Log.d("isLoad1122", "" + isLoad + " Month" + month)
        userMonth = month
        userYear = year
        Log.d("check1313", "" + userMonth + " and " + userYear)
        initData()
    }

    /**
     * date is a grid index from 0 to 41, not a day of month: day 1 of a month starting on
     * Wednesday is index 2. An index outside that range, or a call before setUserCurrentMonthYear,
     * throws.
     */
    fun setClicked(date: Int) {
        Log.d("runn11","run $date");
        onDayClick(days[date])
    }
    fun setDayBackground(drawable: Drawable?) {
        userDrawable = drawable
    }

    fun setCallBack(callBack: DayClickListener?) {
        mListener = callBack
    }

    interface DayClickListener {
        /**
         * Called when a day button is clicked.
         *
         * @param day The clicked day button
         */
        fun onDayClick(day: View?)
    }

    companion object {
        /**
         * Text colour for cells that hold no day.
         */
        private const val CUSTOM_GREY = "#a0a0a0"
        private val ENG_MONTH_NAMES = arrayOf(
            "January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December"
        )
    }
}
