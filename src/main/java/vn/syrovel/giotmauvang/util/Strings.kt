/*
 * Text helpers for the app: digit grouping and spelled-out wording of money amounts in Vietnamese
 * or English, date and account-number layout, picking question text by language, Vietnamese
 * collation sorting, accent stripping, and building styled spans. Grouping goes through separate,
 * which picks its separators from LocaleHelper.getLanguage. formatStrVND either runs the
 * Vietnamese chain billion → readillions → readNumber over arrNumber, or falls back to
 * formartStrUSD, which uses convertLessThanOneThousand and the English name arrays. The question
 * converters read Locale.getDefault() instead of LocaleHelper, so the two can disagree. The object
 * keeps no changing state: its private arrays are never written, and the span builders load fonts
 * and return a new builder on each call.
 */
package vn.syrovel.giotmauvang.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import java.math.BigDecimal
import java.text.Collator
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.Language
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.SubQuestions
import vn.syrovel.giotmauvang.model.Ward

object Strings {
    /**
     * The character class allows ASCII letters, the listed Unicode letters, whitespace, any
     * non-word character, and a literal "|" and "_". The class repeats one or more times and is
     * anchored at both ends, so the whole input must match.
     */
    val vietNameseRegex =
        "^[a-zA-Z\u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u00d5\u00d9\u00da\u0102\u0110\u0128\u0168\u01a0\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u0103\u0111\u0129\u0169\u01a1\u01af\u0102\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ec0\u1ec0\u1ec2\u1ebe\u01b0\u0103\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ec1\u1ec1\u1ec3\u1ebf\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u00dd\u1ef6\u1ef8\u1eed\u1eef\u1ef1\u1ef3\u1ef5\u1ef7\u1ef9\\s\\W|_]+\$"
    /**
     * This pattern is case-insensitive. It matches optional whitespace followed by " vnd", a
     * comma, a dot or a whitespace run, then an optional "s". It is meant for stripping currency
     * text and separators from an amount.
     */
    val replaceMoney = "(?i)\\s*(?: vnd|\\,|\\.|\\s+)s?"
    /**
     * Inputs of 14 or more characters split as 4, 5 and the rest, so "12345678901234" gives "1234
     * 56789 01234". Shorter inputs come back unchanged.
     */
    fun formatAccountNumber(number: String): String {
        return if (number.length >= 14) {
            number.substring(0, 4) + " " + number.substring(4, 9) + " " + number.substring(
                9,
                number.length
            )
        } else number
    }

    /**
     * Same 4/5/rest grouping and 14-character threshold as formatAccountNumber.
     */
    fun formatCardNumber(number: String): String {
        return if (number.length >= 14) {
            number.substring(0, 4) + " " + number.substring(4, 9) + " " + number.substring(
                9,
                number.length
            )
        } else number
    }

    // Format giá tiền VND
    fun formatVND(money: BigDecimal, context: Context): String {
        // Any amount whose text starts with "0", such as 0.75, returns "0" before grouping.
        if (money.toString().startsWith("0")) {
            return "0"
        }
        // Only the integer part is grouped and the fraction is dropped, so 1234567.89 gives
        // "1.234.567" in Vietnamese and "1,234,567" otherwise.
        if (money.toString().contains(".")) {
            val accept = money.toString().split(".")[1].toInt()
            return separate(money.toString().split(".")[0], 3, context, null)
        } else {
            return separate(money.toString(), 3, context, null)
        }
    }

    /**
     * m is zero-based and printed as m + 1. Both day and month are padded to two digits, so (5, 0,
     * y) gives "05/01/y" and (12, 9, y) gives "12/10/y".
     */
    fun formatDate(d: Int, m: Int, y: Int): String {
        // When m < 9, m + 1 is a single digit and needs a leading zero. From m = 9 onward, m + 1
        // already has two digits.
        val month = if (m < 9) "0${m + 1}" else "${m + 1}"
        return (if (d < 10) "0$d" else d.toString()) + "/$month/$y"
    }

    /**
     * Same rules as the BigDecimal overload. A Long's text has no dot, so it goes straight to
     * separate with no fraction.
     */
    fun formatVND(money: Long, context: Context): String {
        if (money.toString().startsWith("0")) {
            return "0"
        }
        if (money.toString().contains(".")) {
            val accept = money.toString().split(".")[1].toInt()
            return separate(money.toString().split(".")[0], 3, context, null)
        } else {
            return separate(money.toString(), 3, context, null)
        }
    }


    /**
     * Groups the integer part like formatVND. When the text has a part after a dot, that part is
     * passed to separate and appended after the locale's decimal mark.
     */
    fun formatUSD(money: Long, context: Context): String {
        if (money.toString().startsWith("0")) {
            return "0"
        }
        if (money.toString().contains(".")) {
            val accept = money.toString().split(".")[1].toInt()
            return separate(
                money.toString().split(".")[0],
                3,
                context,
                money.toString().split(".")[1]
            )
        } else {
            return separate(money.toString(), 3, context, null)
        }
    }

    /**
     * Splits src into chunks of count characters taken from the right, then joins them left to
     * right with the locale's thousands separator. subStr, if non-empty, follows the decimal mark.
     */
    fun separate(src: String, count: Int, context: Context, subStr: String?): String {
        val sub = ArrayList<String>()
        var total = src
        // "1234567" with count 3 collects "567" and "234", and leaves "1" as the last, shortest
        // chunk. That chunk is added after the loop so it comes out first.
        while (total.length > count) {
            val tempSub = total.substring(total.length - count, total.length)
            sub.add(tempSub)
            total = total.substring(0, total.length - count)
        }
        sub.add(total)
        // For "vi" the thousands separator is "." and the decimal mark is ",". Every other
        // language uses the reverse.
        val massDiv = if (LocaleHelper.getLanguage(context) == "vi") "." else ","
        val demicalMark = if (LocaleHelper.getLanguage(context) == "vi") "," else "."
        var result = ""
        for (i in 0 until sub.size) {
            result += sub[sub.size - i - 1] + if (i != sub.size - 1) massDiv else ""
        }
        // A null or empty subStr returns only the grouped integer, e.g. "1.234.567". Otherwise the
        // result is, for example, "1.234.567,5".
        return if (subStr.isNullOrEmpty()) result else (result + demicalMark + subStr)
    }

    // methods to format number in string
    private val specialNames = arrayOf(
        "",
        " thousand",
        " million",
        " billion",
        " trillion",
        " quadrillion",
        " quintillion"
    )

    /**
     * Indexed by the tens digit 0–9, with a leading space and an empty entry for zero. Entry 1 is
     * never picked, because numbers below 20 go through numNames.
     */
    private val tensNames = arrayOf(
        "",
        " ten",
        " twenty",
        " thirty",
        " forty",
        " fifty",
        " sixty",
        " seventy",
        " eighty",
        " ninety"
    )

    /**
     * Covers 0–19 directly, with a leading space on each word so pieces can be concatenated. Entry
     * 0 is empty, so zero parts add nothing.
     */
    private val numNames = arrayOf(
        "",
        " one",
        " two",
        " three",
        " four",
        " five",
        " six",
        " seven",
        " eight",
        " nine",
        " ten",
        " eleven",
        " twelve",
        " thirteen",
        " fourteen",
        " fifteen",
        " sixteen",
        " seventeen",
        " eighteen",
        " nineteen"
    )

    /**
     * Digit words indexed 0–9, used by readNumber and readillions for units, tens and hundreds
     * digits.
     */
    private val arrNumber = arrayOf(
        "kh\u00f4ng",
        "m\u1ed9t",
        "hai",
        "ba",
        "b\u1ed1n",
        "n\u0103m",
        "s\u00e1u",
        "b\u1ea3y",
        "t\u00e1m",
        "ch\u00edn"
    )

    /**
     * Builds English words for 0–999, each word with a leading space; 0 gives "". 345: 45 ≥ 20, so
     * " five", then tens digit 4 gives " forty five", then 3 gives " three hundred forty five".
     * 115: 15 < 20 reads as " fifteen", then " one hundred fifteen".
     */
    private fun convertLessThanOneThousand(number: Long): String {
        var number = number
        var current: String
        // Values below 20 have irregular names, so the last two digits are looked up together
        // instead of as tens plus units.
        if (number % 100 < 20) {
            current = numNames[(number % 100).toInt()]
            number /= 100
        } else {
            current = numNames[(number % 10).toInt()]

            number /= 10
            current = tensNames[(number % 10).toInt()] + current
            number /= 10
        }
        // Reaching zero here means there was no hundreds digit, so no " hundred" is added.
        if (number == 0L) return current
        return numNames[number.toInt()] + " hundred" + current

    }


    /**
     * Rebuilds each Question with its sub-questions' text and its own text chosen by
     * Locale.getDefault(): the Vietnamese field when the language code equals
     * Language.VIETNAM.code, otherwise the _EN field. The answers list is passed through
     * unchanged.
     */
    fun convertToAnotherList(list: List<Question>): List<Question> {
        return list.map { question ->
            val id = question.id
            val qId = question.qId
            val subQuestions = question.subQuestions.map { subQuestions ->
                val qId = subQuestions.qId
                val qSubId = subQuestions.qSubId
                val qType = subQuestions.qType
                val question =
                    if (Locale.getDefault().language == Language.VIETNAM.code) subQuestions.question else subQuestions.question_EN
                SubQuestions(
                    qId,
                    qSubId,
                    question,
                    qType = qType
                )
            }.toMutableList()
            // The answers are not localised here; convertToAnotherAnswer does that.
            val answers = question.answers
            val ques =
                if (Locale.getDefault().language == Language.VIETNAM.code) question.question else question.question_EN
            val qType = question.qType
            Question(id, qId, subQuestions, answers, ques, qType = qType)
        }
    }

    /**
     * Like convertToAnotherList, but localises the answers list instead, building each answer as a
     * SubQuestions. The result carries no subQuestions argument, only id, qId, answers, question
     * and qType.
     */
    fun convertToAnotherAnswer(list: List<Question>): List<Question> {
        return list.map { question ->
            val id = question.id
            val qId = question.qId
            val answers = question.answers.map { answers ->
                val qId = answers.qId
                val qSubId = answers.qSubId
                val qType = answers.qType
                val answer =
                    if (Locale.getDefault().language == Language.VIETNAM.code) answers.question else answers.question_EN
                SubQuestions(
                    qId,
                    qSubId,
                    answer,
                    qType = qType
                )
            }.toMutableList()
            val ques =
                if (Locale.getDefault().language == Language.VIETNAM.code) question.question else question.question_EN
            val qType = question.qType
            // Named arguments are used because subQuestions is left out of this constructor call.
            Question(id, qId, answers = answers, question = ques, qType = qType)
        }
    }


    /**
     * Sorts by Vietnamese collation rules instead of raw code-point order, so accented letters
     * sort next to their base letters. The input list is not modified.
     */
    fun sortInVietnamese(list: List<String>): List<String> {
        // A new vi_VN Collator is requested for every comparison. Hoisting it above sortedWith
        // would give the same ordering.
        return list.sortedWith { first, second ->
            val viCollator = Collator.getInstance(
                Locale(
                    "vi",
                    "VN"
                )
            )
            viCollator.compare(first, second)
        }
    }

    /**
     * Orders wards by wardName under vi_VN collation and returns a new mutable list.
     */
    fun sortWard(list: List<Ward>): List<Ward> {
        return list.sortedWith { ward1, ward2 ->
            val viCollator = Collator.getInstance(
                Locale(
                    "vi",
                    "VN"
                )
            )
            viCollator.compare(ward1.wardName, ward2.wardName)
        }.toMutableList()
    }

    /**
     * Orders cities by cityName under vi_VN collation.
     */
    fun sortCity(list: List<City>): List<City> {
        return list.sortedWith { city1, city2 ->
            val viCollator = Collator.getInstance(
                Locale(
                    "vi",
                    "VN"
                )
            )
            viCollator.compare(city1.cityName, city2.cityName)
        }
    }

    /**
     * Orders districts by districtName under vi_VN collation.
     */
    fun sortDistrict(list: List<District>): List<District> {
        return list.sortedWith { district1, district2 ->
            val viCollator = Collator.getInstance(
                Locale(
                    "vi",
                    "VN"
                )
            )
            viCollator.compare(district1.districtName, district2.districtName)
        }
    }

    /**
     * Spells a Long in English, e.g. 1234005 gives "One million two hundred thirty four thousand
     * five". Zero returns "zero" in lower case. A negative input gets the "negative" prefix.
     */
    fun formartStrUSD(n: Long): String {
        var n1 = n
        if (n1 == 0L) {
            return "zero"
        }
        var prefix = ""
        var current = ""
        if (n1 < 0) {
            n1 = -n1
            prefix = "negative"
        }

        // index selects the scale word for each three-digit group. Seven scale entries cover the
        // up to seven groups of a Long.
        var index = 0L
        do {
            // Groups equal to 0 are skipped, so 1000000 yields only " one million". Each new group
            // is put in front of the text built so far, because groups are read from lowest to
            // highest.
            if (n1 % 1000 != 0L) current = convertLessThanOneThousand(n1 % 1000) + specialNames[index.toInt()] + current
            n1 /= 1000
            index++
        } while (n1 > 0)

        // The prefix has no trailing space; the space before the first number word comes from
        // convertLessThanOneThousand. Trimming removes the leading space when there is no prefix.
        val temp = "$prefix$current".trim { it <= ' ' }
        return temp.substring(0, 1).uppercase(Locale.getDefault()) + temp.substring(1)
    }

    /**
     * In Vietnamese the number is read in blocks of 10^9, lowest block first. Every other language
     * goes to formartStrUSD.
     */
    fun formatStrVND(number: Long, context: Context): String {
        return if (LocaleHelper.getLanguage(context) == Language.VIETNAM.code) {
            var n = number
            var result = ""
            var res = ""
            // Zero returns at once because the loop would leave res empty, and the substring calls
            // at the end need at least two characters.
            if (n == 0L) return "Kh\u00f4ng"
            // For 2000000005: the first pass reads 5 with the hundreds forced because a higher
            // block exists, and stores the 10^9 unit word in result. The second pass reads 2 and
            // puts it in front with that unit word.
            do {
                val n1 = n % 1000000000
                n /= 1000000000
                // The flag tells billion whether a higher block exists. If so, this block's
                // hundreds digit is read out even when it is zero.
                res = if (n > 0) {
                    billion(n1, true) + result + res
                } else {
                    billion(n1, false) + result + res
                }
                // After the first pass, each block placed in front is followed by the 10^9 unit
                // word.
                result = " t\u1ef7"
            } while (n > 0)
            // Every piece starts with a space, so index 0 is dropped and index 1 is upper-cased.
            res.substring(1,2).uppercase(Locale.getDefault()) + res.substring(2)
        } else {
            formartStrUSD(number)

        }
    }


    /**
     * Reads a two-digit value 0–99 in Vietnamese: dv is the units digit and ch the tens digit.
     * check says whether hundreds were already spoken, in which case a lone units digit after a
     * zero tens gets a filler word first.
     */
    private fun readNumber(number: Long, check: Boolean): String {
        var res = ""
        var n = number
        val dv = (n % 10).toInt()
        n /= 10
        val ch = n.toInt()
        // Tens above 1 say arrNumber[ch] plus the tens word. A units 1 in that case uses its own
        // word instead of arrNumber[1], e.g. 21.
        if (ch > 1) {
            res = " " + arrNumber[ch] + " m\u01b0\u01a1i"
            // Appending the one-word here is why the later branch excludes dv == 1 when ch ≥ 1, so
            // it is not added twice.
            if (dv == 1) {
                res += " m\u1ed1t"
            }
        } else if (ch == 1) {
            res = " m\u01b0\u1eddi"
            if (dv == 1) {
                res += " m\u1ed9t"
            }
        } else if (check && dv > 0) {
            res = " l\u1ebb"
        }
        // A units 5 after any tens digit uses a different word than arrNumber[5], e.g. 15 and 25.
        // A units 0 adds nothing.
        if (dv == 5 && ch >= 1) {
            res += " l\u0103m"
        } else if (dv > 1 || dv == 1 && ch == 0) {
            res += " " + arrNumber[dv]
        }
        return res
    }

    /**
     * Reads up to three groups (millions, thousands, units) of a block below 10^9, skipping zero
     * groups. Once any group is printed, isFirst becomes true, so each later group reads its
     * hundreds digit, e.g. 1000005 gives the million group, then arrNumber[0] hundreds with the
     * filler and five.
     */
    private fun billion(number: Long, isFirst: Boolean): String {
        var isFirst = isFirst
        var res = ""
        val n2 = number / 1000000000
        val n1 = number % 1000000000
        if (n2 > 0) {
            res = readillions(n2, isFirst) + " t\u1ef7"
            isFirst = true
        }
        // n1 < 10^9, so n4 is 0–999 millions; n3 holds the remaining six digits.
        val n4 = n1 / 1000000
        val n3 = n1 % 1000000
        if (n4 > 0) {
            res += readillions(n4, isFirst) + " tri\u1ec7u"
            isFirst = true
        }
        val n6 = n3 / 1000
        val n5 = n3 % 1000
        if (n6 > 0) {
            res += readillions(n6, isFirst) + " ngh\u00ecn"
            isFirst = true
        }
        if (n5 > 0) {
            res += readillions(n5, isFirst)
        }
        return res
    }

    /**
     * Reads 0–999 in Vietnamese. The hundreds digit is spoken when it is non-zero or when check is
     * set, and the last two digits go to readNumber with the same reason for the filler.
     */
    private fun readillions(number: Long, check: Boolean): String {
        var res = ""
        val n2 = number / 100
        val n1 = number % 100
        // With check and 5, kt is true: the result is arrNumber[0] plus the hundreds word, then
        // readNumber(5, true) adds the filler and the five.
        val kt = check || n2 > 0
        if (kt) {
            res = " " + arrNumber[n2.toInt()] + " tr\u0103m"
            res += readNumber(n1, true)
        } else {
            res = readNumber(n1, false)
        }
        return res
    }

    /**
     * NFD splits precomposed letters into a base letter and combining marks, and the marks are
     * then deleted, so "é" becomes "e". Characters with no canonical decomposition keep their
     * form.
     */
    fun deAccent(str: String): String {
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(nfdNormalizedString).replaceAll("")
    }

    /**
     * Null and "" both show as "-".
     */
    fun checkEmptyOrNull(str: String?): String {
        return if (str.isNullOrEmpty()) "-" else str
    }

    /**
     * Adds the " VND" suffix to the grouped amount from formatVND(Long), e.g. "1.000 VND" in
     * Vietnamese.
     */
    fun formatMoney(money: Long, context: Context): String {
        return "${formatVND(
            money,
            context
        )} VND"
    }

    fun replaceAvatar(avatar: String?): String {
        return avatar?.replace("\\u003d","=")?.replace("\\u0026","&")?:""
    }

    /**
     * Semibold asset font over text1 and regular over text2, each wrapped in CustomTypefaceSpan.
     * Both fonts are loaded from assets on every call.
     */
    fun format2SemiAndRegular(
        text1: String,
        text2: String,
        context: Context,
    ): SpannableStringBuilder {
        val font1: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_semibold.ttf")
        val font2: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_regular.ttf")
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end inherit that span.
        return SpannableStringBuilder(text1 + text2).apply {
            setSpan(CustomTypefaceSpan("", font1), 0, text1.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(CustomTypefaceSpan("", font2), text1.length,text1.length + text2.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * Same font order and span ranges as format2SemiAndRegular.
     */
    fun format2Fonts(
        text1: String,
        text2: String,
        context: Context,
    ): SpannableStringBuilder {
        val font1: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_semibold.ttf")
        val font2: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_regular.ttf")
        return SpannableStringBuilder(text1 + text2).apply {
            setSpan(CustomTypefaceSpan("", font1), 0, text1.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(
                CustomTypefaceSpan("", font2),
                text1.length,
                text1.length + text2.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * Regular over text1 and semibold over text2, the same as format2RegularAndSemi.
     */
    fun format2Fonts2(
        text1: String,
        text2: String,
        context: Context,
    ): SpannableStringBuilder {
        val font1: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_regular.ttf")
        val font2: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_semibold.ttf")
        return SpannableStringBuilder(text1 + text2).apply {
            setSpan(CustomTypefaceSpan("", font1), 0, text1.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(
                CustomTypefaceSpan("", font2),
                text1.length,
                text1.length + text2.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * Same font order and span ranges as format2SemiAndRegular.
     */
    fun format2Fonts3(
        text1: String,
        text2: String,
        context: Context,
    ): SpannableStringBuilder {
        val font1: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_semibold.ttf")
        val font2: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_regular.ttf")
        return SpannableStringBuilder(text1 + text2).apply {
            setSpan(CustomTypefaceSpan("", font1), 0, text1.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(
                CustomTypefaceSpan("", font2),
                text1.length,
                text1.length + text2.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * One semibold CustomTypefaceSpan covering the whole text.
     */
    fun formatFontsSemiBold(
        text: String,
        context: Context,
    ): SpannableStringBuilder {
        val font1: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_semibold.ttf")
        return SpannableStringBuilder(text).apply {
            setSpan(CustomTypefaceSpan("", font1), 0, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * One regular CustomTypefaceSpan covering the whole text.
     */
    fun formatFontsRegular(
        text: String,
        context: Context,
    ): SpannableStringBuilder {
        val font1: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_regular.ttf")
        return SpannableStringBuilder(text).apply {
            setSpan(CustomTypefaceSpan("", font1), 0, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }

    /**
     * Regular asset font over text1 and semibold over text2.
     */
    fun format2RegularAndSemi(
        text1: String,
        text2: String,
        context: Context,
    ): SpannableStringBuilder {
        val font1: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_regular.ttf")
        val font2: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/sf_pro_display_semibold.ttf")
        return SpannableStringBuilder(text1 + text2).apply {
            setSpan(CustomTypefaceSpan("", font1), 0, text1.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            setSpan(
                CustomTypefaceSpan("", font2),
                text1.length,
                text1.length + text2.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * text1 in black followed directly by text2 in red, with no separator. Flags 0 give default
     * span behaviour.
     */
    fun colorTextView(
        text1: String,
        text2: String,
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val spannableString1 = SpannableString(text1)
        spannableString1.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            spannableString1.length,
            0
        )
        builder.append(spannableString1)
        val spannableString2 = SpannableString(text2)
        spannableString2.setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            spannableString2.length,
            0
        )
        builder.append(spannableString2)
        return builder
    }

    /**
     * Builds "text1 (text2)": text1, " (" and ")" in black and text2 in red, each colored before
     * it is appended.
     */
    fun colorTextViewWithBracket(
        text1: String,
        text2: String,
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val spannableString1 = SpannableString(text1)
        spannableString1.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            spannableString1.length,
            0
        )
        builder.append(spannableString1)

        val spannableString3 = SpannableString(" (")
        spannableString3.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            spannableString3.length,
            0
        )
        builder.append(spannableString3)

        val spannableString2 = SpannableString(text2)
        spannableString2.setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            spannableString2.length,
            0
        )
        builder.append(spannableString2)


        val spannableString5 = SpannableString(")")
        spannableString5.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            spannableString5.length,
            0
        )
        builder.append(spannableString5)
        return builder
    }

    /**
     * Same "text1 (text2)" layout as colorTextViewWithBracket, with the title parts and brackets
     * in rgb(28,82,145) and text2 in red.
     */
    fun colorTitleWithBracket(
        text1: String,
        text2: String,
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val spannableString1 = SpannableString(text1)
        spannableString1.setSpan(
            ForegroundColorSpan(Color.rgb(28,82,145)),
            0,
            spannableString1.length,
            0
        )
        builder.append(spannableString1)

        val spannableString3 = SpannableString(" (")
        spannableString3.setSpan(
            ForegroundColorSpan(Color.rgb(28,82,145)),
            0,
            spannableString3.length,
            0
        )
        builder.append(spannableString3)

        val spannableString2 = SpannableString(text2)
        spannableString2.setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            spannableString2.length,
            0
        )
        builder.append(spannableString2)


        val spannableString5 = SpannableString(")")
        spannableString5.setSpan(
            ForegroundColorSpan(Color.rgb(28,82,145)),
            0,
            spannableString5.length,
            0
        )
        builder.append(spannableString5)
        return builder
    }


    /**
     * Only "" becomes "-"; whitespace-only text is returned as is.
     */
    fun getDisplayTextFromString(s: String): String {
        return if (s.isEmpty()) "-" else s
    }

    /**
     * 0 stands for no birthday and shows "-". Any other value goes to Times.format with the
     * day/month/year pattern.
     */
    fun getBirthDayDisplay(dob: Long): String {
        if (dob == 0L) return "-"
        return Times.format(dob, "dd/MM/yyyy")
    }

    /**
     * Each alternation lists precomposed accented forms of one vowel, which are replaced by the
     * plain letter given. The d-bar letters become d/D. Unlike deAccent, decomposed input with
     * separate combining marks is left untouched.
     */
    fun convertVietnameseToEnglishText(str: String): String {
        var newStr = Regex("\u00e0|\u00e1|\u1ea1|\u1ea3|\u00e3|\u00e2|\u1ea7|\u1ea5|\u1ead|\u1ea9|\u1eab|\u0103|\u1eb1|\u1eaf|\u1eb7|\u1eb3|\u1eb5").replace(str, "a")
        newStr = newStr.replace(Regex("\u00e8|\u00e9|\u1eb9|\u1ebb|\u1ebd|\u00ea|\u1ec1|\u1ebf|\u1ec7|\u1ec3|\u1ec5"), "e")
        newStr = newStr.replace(Regex("\u00ec|\u00ed|\u1ecb|\u1ec9|\u0129"), "i")
        newStr = newStr.replace(Regex("\u00f2|\u00f3|\u1ecd|\u1ecf|\u00f5|\u00f4|\u1ed3|\u1ed1|\u1ed9|\u1ed5|\u1ed7|\u01a1|\u1edd|\u1edb|\u1ee3|\u1edf|\u1ee1"), "o")
        newStr = newStr.replace(Regex("\u00f9|\u00fa|\u1ee5|\u1ee7|\u0169|\u01b0|\u1eeb|\u1ee9|\u1ef1|\u1eed|\u1eef"), "u")
        newStr = newStr.replace(Regex("\u1ef3|\u00fd|\u1ef5|\u1ef7|\u1ef9"), "y")
        newStr = newStr.replace(Regex("\u0111"), "d")

        // Upper-case forms are handled separately because the lower-case patterns are
        // case-sensitive.
        newStr = newStr.replace(Regex("\u00c0|\u00c1|\u1ea0|\u1ea2|\u00c3|\u00c2|\u1ea6|\u1ea4|\u1eac|\u1ea8|\u1eaa|\u0102|\u1eb0|\u1eae|\u1eb6|\u1eb2|\u1eb4"), "A")
        newStr = newStr.replace(Regex("\u00c8|\u00c9|\u1eb8|\u1eba|\u1ebc|\u00ca|\u1ec0|\u1ebe|\u1ec6|\u1ec2|\u1ec4"), "E")
        newStr = newStr.replace(Regex("\u00cc|\u00cd|\u1eca|\u1ec8|\u0128"), "I")
        newStr = newStr.replace(Regex("\u00d2|\u00d3|\u1ecc|\u1ece|\u00d5|\u00d4|\u1ed2|\u1ed0|\u1ed8|\u1ed4|\u1ed6|\u01a0|\u1edc|\u1eda|\u1ee2|\u1ede|\u1ee0"), "O")
        newStr = newStr.replace(Regex("\u00d9|\u00da|\u1ee4|\u1ee6|\u0168|\u01af|\u1eea|\u1ee8|\u1ef0|\u1eec|\u1eee"), "U")
        newStr = newStr.replace(Regex("\u1ef2|\u00dd|\u1ef4|\u1ef6|\u1ef8"), "Y")
        newStr = newStr.replace(Regex("\u0110"), "D")

        return newStr
    }

    /**
     * Upper-cases the first letter of each word and lower-cases the rest: "HỒ CHÍ minh" gives
     * "Hồ Chí Minh". Null stays null.
     */
    fun convertToTitleCaseIteratingChars(text: String?): String? {
        if (text == null) return null
        val converted = StringBuilder()
        var startOfWord = true
        for (ch in text) {
            converted.append(if (startOfWord) ch.titlecaseChar() else ch.lowercaseChar())
            // Only whitespace starts a new word, so "an-binh" gives "An-binh". A run of spaces
            // keeps title-casing the first non-space character.
            startOfWord = ch.isWhitespace()
        }
        return converted.toString()
    }

    /**
     * Both strings are stripped of Vietnamese accents, then compared ignoring case. If either is
     * null the result is false, including when both are null.
     */
    fun compareNonVietnameseString(str1: String?, str2: String?): Boolean {
        return if (str1 != null && str2 != null) {
            val nonViStr1 = convertVietnameseToEnglishText(str1)
            val nonViStr2 = convertVietnameseToEnglishText(str2)
            nonViStr1.equals(nonViStr2, true)
        } else {
            false
        }
    }

    /**
     * Colors only the first occurrence of changeString. The span is EXCLUSIVE_EXCLUSIVE, so text
     * inserted at its edges stays uncolored.
     */
    fun changeTextColorInString(string: String, color: Int, changeString: String): SpannableString {
        val ss = SpannableString(string)
        // indexOf returns the first match only; later repeats of changeString are not colored.
        val spanStartIndex = string.indexOf(changeString)
        //Change text color in string
        ss.setSpan(
            ForegroundColorSpan(color),
            spanStartIndex,
            spanStartIndex + changeString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ss
    }

    /**
     * Like changeTextColorInString, but also adds a bold StyleSpan over the same first occurrence.
     */
    fun highLightTextInString(string: String, color: Int, changeString: String): SpannableString {
        val ss = SpannableString(string)
        val spanStartIndex = string.indexOf(changeString)
        //Change text color in string
        ss.setSpan(
            ForegroundColorSpan(color),
            spanStartIndex,
            spanStartIndex + changeString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //Change text style
        ss.setSpan(
            StyleSpan(Typeface.BOLD),
            spanStartIndex,
            spanStartIndex + changeString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ss
    }


    /**
     * The regular Roboto font is laid over the whole text first. Then bloodVolString gets bold,
     * and exchangeString and cedeString get medium; each of the three also gets the
     * colorPrimaryNew color. Each part is located by its first occurrence in originalString.
     */
    fun formatGiftExchange(
        originalString: String,
        bloodVolString: String,
        exchangeString: String,
        cedeString: String,
        context: Context
    ): SpannableStringBuilder {
        val boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold)
        val mediumFont = ResourcesCompat.getFont(context, R.font.roboto_medium)
        val regularfont = ResourcesCompat.getFont(context, R.font.roboto_regular)
        // Spans are set on a copy built from originalString, so the indexes found by indexOf on
        // originalString match the builder.
        val builder = SpannableStringBuilder(originalString)
        try {
            builder.setSpan(
                if (regularfont != null) CustomTypefaceSpan(
                    "",
                    regularfont
                ) else null,
                0,
                originalString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // If bloodVolString is absent, indexOf gives -1 and setSpan throws. The catch below
            // then stops styling and keeps the spans already set.
            val accStart = originalString.indexOf(bloodVolString)
            builder.setSpan(
                if (boldFont != null) CustomTypefaceSpan(
                    "",
                    boldFont
                ) else null,
                accStart,
                accStart + bloodVolString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            builder.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryNew
                    )
                ),
                accStart,
                accStart + bloodVolString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val exStart = originalString.indexOf(exchangeString)
            builder.setSpan(
                if (mediumFont != null) CustomTypefaceSpan(
                    "",
                    mediumFont
                ) else null,
                exStart,
                exStart + exchangeString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            builder.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryNew
                    )
                ),
                exStart,
                exStart + exchangeString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val cedeStart = originalString.indexOf(cedeString)
            builder.setSpan(
                if (mediumFont != null) CustomTypefaceSpan(
                    "",
                    mediumFont
                ) else null,
                cedeStart,
                cedeStart + cedeString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            builder.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryNew
                    )
                ),
                cedeStart,
                cedeStart + cedeString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            // Spans that cannot be applied are skipped
        }
        // After a failure part-way through, the builder is returned with the spans applied before
        // that point.
        return builder
    }

    /**
     * color is a color resource id, resolved through ContextCompat.getColor, unlike
     * changeTextColorInString, which takes a ready color value. Regular font covers the whole
     * text; bloodVolString gets bold and the color.
     */
    fun formatGiftExchangeInfo(
        originalString: String,
        bloodVolString: String,
        color: Int = R.color.colorPrimaryNew,
        context: Context
    ): SpannableStringBuilder {
        val boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold)
        val regularfont = ResourcesCompat.getFont(context, R.font.roboto_regular)
        val builder = SpannableStringBuilder(originalString)
        try {
            builder.setSpan(
                if (regularfont != null) CustomTypefaceSpan(
                    "",
                    regularfont
                ) else null,
                0,
                originalString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            val accStart = originalString.indexOf(bloodVolString)
            builder.setSpan(
                if (boldFont != null) CustomTypefaceSpan(
                    "",
                    boldFont
                ) else null,
                accStart,
                accStart + bloodVolString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            // The resource id is turned into a color value here; passing an already-resolved color
            // value would fail the resource lookup.
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, color)),
                accStart,
                accStart + bloodVolString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            // Spans that cannot be applied are skipped
        }
        // As in formatGiftExchange, a failed span leaves the earlier spans in place and the
        // builder is still returned.
        return builder
    }
}
