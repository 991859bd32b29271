/*
 * Converts between epoch milliseconds, Calendar and Date values, and formats them as dates,
 * clock-style durations and relative "time ago" labels in Vietnamese or English, chosen through
 * LocaleHelper.isVietnamese. Methods that need a Calendar or SimpleDateFormat create a new one on
 * each call, so calls do not share formatter state; the only mutable member is the public
 * MILLISECOND_PER_DAY field. Most methods use the device's default time zone and locale, but
 * toBeginDate fixes Asia/Ho_Chi_Minh and the Context overload of format fixes Locale.US. Several
 * nullable millisecond inputs fall back to 0, the epoch, rather than failing.
 */
package vn.syrovel.giotmauvang.util

import android.annotation.SuppressLint
import android.content.Context
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.LocaleHelper.isVietnamese
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.getInstance
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@Suppress("HasPlatformType")
object Times {
    /**
     * Fixed-length buckets for getTimeAgo: a year is taken as 365 days and a month as 30 days
     * (2,592,000,000 / 86,400,000 = 30), so relative labels ignore real month and leap-year
     * lengths.
     */
    private const val YEAR_MILLIS = 31536000000L
    private const val MONTH_MILLIS = 2592000000L
    private const val DAY_MILLIS = 86400000L
    private const val HOUR_MILLIS = 3600000L
    private const val MINUTE_MILLIS = 60000L
    private const val SECOND_MILLIS = 1000L

    /**
     * Keeps only the year, month and day of the input, read in the default zone, and rebuilds them
     * at 00:00:00.000 local time; clearing to 0 first ensures the milliseconds field is zero,
     * because set() does not touch it.
     */
    fun newCreateDate(timeInMilliseconds: Long): Long {
        val inputDateTime = newInstance(timeInMilliseconds)
        val newDateTime = Calendar.getInstance()
        newDateTime.timeInMillis = 0
        newDateTime.set(
            inputDateTime.get(Calendar.YEAR),
            inputDateTime.get(Calendar.MONTH),
            inputDateTime.get(Calendar.DATE),
            0,
            0,
            0
        )
        return newDateTime.timeInMillis
    }

    /**
     * Copies only the time-of-day fields onto a calendar reset to epoch 0, so the result is that
     * clock time on the local calendar day containing the epoch.
     */
    fun newCreateTime(timeInMilliseconds: Long): Long {
        val inputDateTime = newInstance(timeInMilliseconds)
        val newDateTime = Calendar.getInstance()
        newDateTime.timeInMillis = 0
        newDateTime.set(Calendar.HOUR_OF_DAY, inputDateTime.get(Calendar.HOUR_OF_DAY))
        newDateTime.set(Calendar.MINUTE, inputDateTime.get(Calendar.MINUTE))
        newDateTime.set(Calendar.SECOND, inputDateTime.get(Calendar.SECOND))
        newDateTime.set(Calendar.MILLISECOND, inputDateTime.get(Calendar.MILLISECOND))
        return newDateTime.timeInMillis
    }

    /**
     * Public and mutable; its initial value is 86,400,000 (24 × 60 × 60 × 1000).
     */
    @JvmField
    var MILLISECOND_PER_DAY = (24 * 60 * 60 * 1000).toLong()

    @JvmStatic
    fun newInstance(y: Int, m: Int, d: Int): Calendar {
        val result = getInstance()
        result[y, m] = d
        return result
    }

    fun newInstance(timeInMilliseconds: Long): Calendar {
        val result: Calendar = getInstance()
        result.setTimeInMillis(timeInMilliseconds)
        return result
    }

    @SuppressLint("SimpleDateFormat")
    fun getDurationString(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return (twoDigitString(hours) + ":"
                + twoDigitString(minutes))
    }

    /**
     * Pads single digits with a leading zero, for example 7 gives "07", while 12 is returned as
     * "12".
     */
    private fun twoDigitString(number: Int): String {
        if (number == 0) {
            return "00"
        }
        return if (number / 10 == 0) {
            "0$number"
        } else number.toString()
    }

    /**
     * The six-index assignment calls set(y, m, d, 0, 0, 0) and the next line clears milliseconds,
     * giving local midnight in Vietnam's zone; m is zero-based.
     */
    fun toBeginDate(y: Int, m: Int, d: Int): Date {
        val calendar = getInstance()
        calendar.timeZone = TimeZone.getTimeZone("Asia/Ho_Chi_Minh")
        calendar[y, m, d, 0, 0] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    /**
     * A null input gives 0; otherwise one minute is subtracted and one day added, so 00:00 on 5
     * March becomes 23:59 on 5 March.
     */
    fun getLastTimeInDate(timeInMilliseconds: Long?): Long {
        return if (timeInMilliseconds == null) {
            0
        } else {
            val calendar = newInstance(timeInMilliseconds)
            calendar.add(Calendar.MINUTE, -1)
            calendar.add(Calendar.DATE, 1)
            calendar.timeZone = TimeZone.getDefault()
            calendar.timeInMillis
        }
    }

    /**
     * A null time formats the epoch; the pattern string comes from the caller and is applied in
     * the default zone and locale.
     */
    fun format(timeInMilliseconds: Long?, regex: String?): String {
        val calendar = getInstance()
        calendar.timeInMillis = timeInMilliseconds ?: 0
        val format = SimpleDateFormat(regex, Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        return format.format(calendar.time)
    }

    /**
     * Locale.US keeps digits and month names the same whatever the device language is; the context
     * parameter is not read.
     */
    fun format(context: Context?, timeInMilliseconds: Long, regex: String?): String {
        val calendar = getInstance()
        calendar.timeInMillis = timeInMilliseconds
        val format =
            SimpleDateFormat(regex, Locale.US)
        return format.format(calendar.time)
    }

    /**
     * Single-method callback that receives a millisecond value.
     */
    interface OnMillisecondsListener {
        fun onSet(milliseconds: Long)
    }

    @SuppressLint("SimpleDateFormat")
    fun getTimeDetails(timeInMilliseconds: Long): String {
        var hours = 0
        var minutes = 0
        var seconds = 0
        var millis = 0
        val cal = getInstance()
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
        if (timeInMilliseconds > SECOND_MILLIS) {
            seconds = (timeInMilliseconds / SECOND_MILLIS).toInt()
            millis = timeInMilliseconds.toInt() % 1000
            if (seconds >= 60) {
                minutes = seconds / 60
                seconds %= 60
            }
            if (minutes >= 60) {
                hours = minutes / 60
                minutes %= 60
            }
        } else {
            // Exactly 1000 lands here, and setting MILLISECOND to 1000 rolls over into one second,
            // giving "00:00:01".
            millis = timeInMilliseconds.toInt()
        }
        cal.set(Calendar.HOUR_OF_DAY, hours)
        cal.set(Calendar.MINUTE, minutes)
        cal.set(Calendar.SECOND, seconds)
        cal.set(Calendar.MILLISECOND, millis)
        return simpleDateFormat.format(cal.time)
    }

    /**
     * Calendar.add clamps to the month's length, so 31 January plus 1 month gives the last day of
     * February.
     */
    fun addMonth(timeInMilliseconds: Long, i: Int): Long {
        val cld = getInstance()
        cld.timeInMillis = timeInMilliseconds
        cld.add(Calendar.MONTH, i)
        return cld.timeInMillis
    }

    fun addDay(timeInMilliseconds: Long, i: Int): Long {
        val cld = getInstance()
        cld.timeInMillis = timeInMilliseconds
        cld.add(Calendar.DATE, i)
        return cld.timeInMillis
    }

    fun localTimeByLong(timeInMilliseconds: Long): Long {
        val force = getInstance()
        force.timeInMillis = timeInMilliseconds
        force.timeZone = TimeZone.getDefault()
        return force.timeInMillis
    }

    fun addYear(timeInMilliseconds: Long, i: Int): Long {
        val cld = getInstance()
        cld.timeInMillis = timeInMilliseconds
        cld.add(Calendar.YEAR, i)
        return cld.timeInMillis
    }


    /**
     * def: get day minus between two date
     */
    fun minusDateToDay(start: Long, end: Long): Long {
        // TimeUnit.convert truncates toward zero, so 36 hours gives 1 day and a negative span
        // gives a negative count.
        val different = end - start
        return TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS)
    }

    /**
     * @param time: time with milis
     * @return day/month/year
     */
    fun convertTime(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("dd/MM/yyyy")
        return format.format(date)
    }

    @SuppressLint("SimpleDateFormat")
    fun getCurrentTimeWithoutHH(bonus: Long): Long {
        val myDateFormat = SimpleDateFormat("dd/MM/yyyy")
        val calculator = getInstance()
        val getTime = myDateFormat.format(calculator.time)
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        var date: Date? = null
        try {
            date = simpleDateFormat.parse(getTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return if (date != null) {
            date.time + bonus
        } else {
            bonus
        }
    }

    /**
     * @return : get current date add an interger month
     */
    fun getCurrentTimeAddMonth(month: Int): String {
        // Takes the current time, adds the given number of months (clamped as in addMonth) and
        // prints it as dd/MM/yyyy in the default zone.
        val call = getInstance()
        val cal = getInstance()
        call.timeInMillis = cal.timeInMillis
        call.add(Calendar.MONTH, month)
        val currentDate = call.timeInMillis
        return format(currentDate, "dd/MM/yyyy")
    }

    /**
     * Converts milliseconds to HH:mm:ss, for example 3,725,000 gives "01:02:05"; hours are not
     * capped at 24.
     */
    fun convertMillisecondToTimeCount(milli: Long): String {
        val seconds = (milli / 1000).toInt()
        val second = seconds % 60
        val minute = seconds % 3600 / 60
        val hour = seconds / 3600
        return String.format("%02d", hour) + ":" + String.format(
            "%02d",
            minute
        ) + ":" + String.format("%02d", second)
    }

    /**
     * Divides the argument directly by 3600, so it is read as seconds: 3725 gives "01:02".
     */
    fun convertMillisecondToTime(milli: Long): String {
        val minute = milli % 3600 / 60
        val hour = milli / 3600
        return String.format("%02d", hour) + ":" + String.format("%02d", minute)
    }

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    private val listMonth = listOf("January", "February", "March","April", "May", "June", "July",
    "August", "September", "October", "November", "December")

    /**
     * Throws if context is null. Vietnamese output uses the 1-based month, so 5 March 2024 gives
     * "Ngày 5 tháng 3 năm 2024"; English gives "March 5, 2024".
     */
    fun formatVNText(timeInMilliseconds: Long?, context: Context?):String{
        val c = getInstance()
        c.timeInMillis = timeInMilliseconds?:0
        return if (LocaleHelper.isVietnamese(context!!)){
            "Ngày " + c.get(Calendar.DAY_OF_MONTH) + " tháng " + (c.get(Calendar.MONTH) + 1) + " năm " + c.get(Calendar.YEAR)
        }else{
            listMonth[c.get(Calendar.MONTH)] + " "+c.get(Calendar.DAY_OF_MONTH) + ", " + c.get(Calendar.YEAR)
        }

    }
    /**
     * Same day and month as formatVNText without the year, for example "5 Tháng 3" or "March 5".
     */
    fun formatVNDateMonth(timeInMilliseconds: Long?, context: Context):String{
        val c = getInstance()
        val isVi = LocaleHelper.isVietnamese(context)
        c.timeInMillis = timeInMilliseconds?:0
        return if (isVi){
            c.get(Calendar.DAY_OF_MONTH).toString() + " Tháng " + (c.get(Calendar.MONTH) + 1).toString()
        }else{
            listMonth[c.get(Calendar.MONTH)] + " " + c.get(Calendar.DAY_OF_MONTH)
        }

    }
    fun formatENDate(timeInMilliseconds: Long?):String{
        val c = getInstance()
         c.timeInMillis = timeInMilliseconds?:0
            return listMonth[c.get(Calendar.MONTH)] + " " + c.get(Calendar.DAY_OF_MONTH) + ", " + c.get(Calendar.YEAR)
    }

    /**
     * SimpleDateFormat.parse throws ParseException on text it cannot read; a parsed date is local
     * midnight in the default zone.
     */
    fun convertDateToMilis(date: String): Long {
        val df = SimpleDateFormat("dd/MM/yyyy")
        val date1 = df.parse(date)
        return date1!!.time
    }

    /**
     * Vietnamese gives "Tháng 3, 2024" with a 1-based month; English gives "March, 2024".
     */
    fun toMonthYear(timeInMilliseconds: Long, context: Context):String {
        val isVi = LocaleHelper.isVietnamese(context)
        val c: Calendar = getInstance()
        c.timeInMillis = timeInMilliseconds

        return if (isVi){
            "Tháng " + (c[Calendar.MONTH] + 1) + ", " + c[Calendar.YEAR]
        }else{
            listMonth[c[Calendar.MONTH]] + ", " + c[Calendar.YEAR]
        }

    }

    /**
     * Day of month padded to two digits, for example "05"; a null time uses the epoch.
     */
    fun getDay(timeInMilliseconds: Long?):String{
        val c = getInstance()
        c.timeInMillis = timeInMilliseconds?:0
        return String.format(
            "%02d",
            c[Calendar.DATE]
        )
    }

    @SuppressLint("SimpleDateFormat")
    fun isDateInSelectMonth(monthDate: Date, date: Date): Boolean {
        val firstDateCal = getInstance()
        val eventDateCal = getInstance()

        firstDateCal.time = monthDate
        eventDateCal.time = date

        return firstDateCal[Calendar.MONTH] == eventDateCal[Calendar.MONTH]
                && firstDateCal[Calendar.YEAR] == eventDateCal[Calendar.YEAR]
    }

    /**
     * Moves to day 1 but keeps the time of day.
     */
    fun getFirstDayOfMonth(date: Date): Date {
        val calendar = getInstance()
        calendar.time = date
        calendar[Calendar.DAY_OF_MONTH] = 1
        return calendar.time
    }

    fun getLastDayOfMonth(date: Date): Date {
        val calendar = getInstance()
        calendar.time = date
        // getActualMaximum follows the real month length, for example 29 for February 2024; the
        // time of day is kept.
        calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        return calendar.time
    }

    fun getTimeAgo(mTime: Long, context: Context): String? {
        var time = mTime
        // values below this are treated as seconds
        if (time < 1000000000000L) {
            time *= 1000
        }
        val now = System.currentTimeMillis()
        // Future or non-positive times get no label.
        if (time > now || time <= 0) {
            return null
        }
        var diffTime = now - time

        // Each bucket uses integer division, so a 90-minute gap gives "1 hours ago" and a 45-day
        // gap gives "1 months ago".
        return if (diffTime < MINUTE_MILLIS) {
            if (isVietnamese(context)) "Ngay bây giờ" else "Now"
        } else if (diffTime < HOUR_MILLIS) {
            (diffTime / MINUTE_MILLIS).toString() + if (isVietnamese(context)) " phút trước" else " minutes ago"
        } else if (diffTime < DAY_MILLIS) {
            (diffTime / HOUR_MILLIS).toString() + if (isVietnamese(context)) " giờ trước" else " hours ago"
        } else if (diffTime < MONTH_MILLIS) {
            (diffTime / DAY_MILLIS).toString() + if (isVietnamese(context)) " ngày trước" else " days ago"
        } else if (diffTime < YEAR_MILLIS) {
            (diffTime / MONTH_MILLIS).toString() + if (isVietnamese(context)) " tháng trước" else " months ago"
        } else {
            (diffTime / YEAR_MILLIS).toString() + if (isVietnamese(context)) " năm trước" else " years ago"
        }
    }


    fun getTimeAgoForNotification(mTime: Long, context: Context): String? {
        var time = mTime
        // values below this are treated as seconds
        if (time < 1000000000000L) {
            time *= 1000
        }
        val now = System.currentTimeMillis()
        if (time > now || time <= 0) {
            return null
        }
        val diffTime = now - time
        return if (diffTime < MINUTE_MILLIS) {
            if (isVietnamese(context)) "Ngay bây giờ" else "Now"
        } else if (diffTime < HOUR_MILLIS) {
             (diffTime / MINUTE_MILLIS).toString() + if (isVietnamese(context)) " phút trước" else " minutes ago"
        } else if (diffTime < DAY_MILLIS) {
             (diffTime / HOUR_MILLIS).toString() + if (isVietnamese(context)) " giờ trước" else " hours ago"
        } else {
            // Anything a day or older shows only its HH:mm clock time, without a date.
            format(time, "HH:mm")
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun notificationTimeConvert(time: Long?,context: Context): String {
        if (time==null){
            return "-"
        }else{
            val date = Date(time)
            val c = getInstance()
            val curTime = c.timeInMillis
            val curDate = Date(curTime)
            // Calendar days in the default zone decide the label: 0 for today, 1 for yesterday,
            // and -1 for any other date.
            val day = if (compareTwoDates(date, curDate) == 0) 0L
            else if (compareTwoDates(date, Date(addDay(curTime, -1))) == 0) 1L
            else -1L
            if (day == 0L) {
                return if (isVietnamese(context)) "Hôm nay" else "Today"
            } else
            if (day == 1L){
                return if (isVietnamese(context)) "Hôm qua" else "Yesterday"
            }
            else {
                return format(time,"dd/MM/yyyy")
            }
        }
    }


    /**
     * Both dates are cut to local midnight first, so two times on the same calendar day return 0.
     */
    fun compareTwoDates(startDate: Date, endDate: Date): Int {
        val sdate = getZeroTimeDate(startDate)
        val edate = getZeroTimeDate(endDate)
        return if (sdate!!.before(edate)) {
            -1
        } else if (sdate.after(edate)) {
            1
        } else {
            0
        }
    }

    /**
     * Keeps the date and sets the time of day to 00:00:00.000 in the default zone.
     */
    fun getZeroTimeDate(mDate: Date?): Date? {
        val calendar = getInstance()
        calendar.time = mDate
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    /**
     * The absolute difference is truncated to whole days, so the argument order does not matter
     * and 47 hours gives 1.
     */
    fun getDateDiff(firstDate: Date, secondDate: Date): Long {
        val diff = abs(secondDate.time - firstDate.time)
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
    }

    /**
     * Equal only when both dates hold the same millisecond, not just the same calendar day.
     */
    fun isTwoDateEqual(firstDate: Date, secondDate: Date): Boolean {
        return firstDate.compareTo(secondDate) == 0
    }

    /**
     * Unlike compareTwoDates, this keeps the time of day and returns Date.compareTo's value.
     */
    fun compareTwoDate(firstDate: Date, secondDate: Date): Int {
        return firstDate.compareTo(secondDate)
    }

}
