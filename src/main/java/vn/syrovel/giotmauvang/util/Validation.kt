/*
 * Holds stateless checks and cleanups for form input: length ranges, regular-expression matches on
 * identity numbers, passwords, names and addresses, date checks and phone helpers. Most public
 * methods take a raw string and return a Boolean. The formatters and replaceNewRegex return new
 * strings, replaceNameViToEn rewrites an EditText in place, and regexOnlyWord throws on failure.
 * Small private helpers that test for character classes are shared by the password, account and
 * address checks. Nothing is kept between calls, and each method compiles its own pattern or
 * formatter.
 */
package vn.syrovel.giotmauvang.util

import android.util.Log
import android.util.Patterns
import android.widget.EditText
import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

/**
 * Has no fields, so calls never affect each other. The ^...$ patterns used with find() are
 * anchored at both ends, so they judge the whole input rather than a fragment.
 */
object Validation {
    private fun deAccent(str: String): String {
        // NFD splits each accented letter into its base letter plus combining marks. The pattern
        // below strips those marks, so an accented vowel becomes its plain vowel.
        val nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(nfdNormalizedString).replaceAll("")
    }

    private fun checkSpecialCharacter(str: String): Boolean {
        // Returns true as soon as one character falls outside ASCII letters, digits and the space.
        // Callers negate it to require that every character comes from that set.
        val ptt = Pattern.compile("[^a-zA-Z0-9 ]")
        val matcher = ptt.matcher(str)
        return matcher.find()
    }

    private fun checkNormalCharacter(str: String): Boolean {
        // This helper and the next two each report whether at least one ASCII character of their
        // class appears anywhere. validationPassword and validationAdress combine them.
        val ptt = Pattern.compile("[a-z]")
        val matcher = ptt.matcher(str)
        return matcher.find()
    }

    private fun checkUppercaseCharacter(str: String): Boolean {
        val ptt = Pattern.compile("[A-Z]")
        val matcher = ptt.matcher(str)
        return matcher.find()
    }

    private fun checkNumberCharacter(str: String): Boolean {
        val ptt = Pattern.compile("[0-9]")
        val matcher = ptt.matcher(str)
        return matcher.find()
    }

    /**
     * Empty input counts as valid, so this rejects only one-character names and names longer than
     * 60. Whether the field may be blank is left to the caller.
     */
    fun validationName(name: String): Boolean {
        return if (name.isNotEmpty()) {
            name.length in 2..60
        } else {
            true
        }
    }

    fun validationAccount(number: String): Boolean {
        // Needs a length of 5 to 26 and only ASCII letters, digits and spaces. For example, "AB
        // 12" passes, while "AB-12" fails on the hyphen.
        return number.length in 5..26 && !checkSpecialCharacter(number)
    }

    fun validationCard(number: String): Boolean {
        // Applies the same character rule as validationAccount with a 12 to 20 length window.
        // validationCardNumber below checks only the length.
        return number.length in 12..20 && !checkSpecialCharacter(number)
    }

    fun validationAccountNumber(number: String): Boolean {
        // Checks length only; any characters are accepted.
        return number.length in 4..20
    }

    fun validationCardNumber(number: String): Boolean {
        return number.length in 12..20
    }

    fun validationLicense(license: String?): Boolean {
        // Accepts 9 to 12 ASCII digits and nothing else. validationID uses the identical pattern.
        val regex = Pattern.compile("""^[0-9]{9,12}$""")
        val matcher = regex.matcher(license)
        return matcher.find()
    }

    fun validationID(id: String?): Boolean {
        val regex = Pattern.compile("""^[0-9]{9,12}$""")
        val matcher = regex.matcher(id)
        return matcher.find()
    }

    fun validationCitiZend(citiZend: String?): Boolean {
        // Requires exactly 12 digits, the narrowest of the identity-number checks.
        return Pattern.compile("""^[0-9]{12}$""").matcher(citiZend).find()
    }

    fun validationPassport(passport: String?): Boolean {
        // Accepts 8 to 12 ASCII letters or digits. validationLicenseForgot and validationGeneralID
        // apply the same pattern.
        val regex = Pattern.compile("""^[a-z0-9A-Z]{8,12}$""")
        val matcher = regex.matcher(passport)
        return matcher.find()
    }

    fun validationLicenseForgot(passport: String?): Boolean {
        val regex = Pattern.compile("""^[a-z0-9A-Z]{8,12}$""")
        val matcher = regex.matcher(passport)
        return matcher.find()
    }

    fun validationGeneralID(id: String?): Boolean {
        val regex = Pattern.compile("""^[a-z0-9A-Z]{8,12}$""")
        val matcher = regex.matcher(id)
        return matcher.find()
    }

    // True when the date lies at least 15 years before today
    fun validationDateOfIssue(date: String?): Boolean {
        var rs = false
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val current = Calendar.getInstance()
        val currentYear = current.get(Calendar.YEAR)
        val currentMonth = current.get(Calendar.MONTH)
        val currentDay = current.get(Calendar.DAY_OF_MONTH)
        try {
            // If parsing fails, the trace is printed and rs stays false, so an unparsable date is
            // rejected.
            val dateFormat = sdf.parse(date)
            val time = Calendar.getInstance()
            time.time = dateFormat
            // A year gap above 15 passes outright. A gap of exactly 15 falls through to a month
            // and day comparison, so the anniversary day itself counts. Calendar.MONTH is
            // zero-based on both sides, so the comparison stays consistent. Example: today is day
            // 10 of month index 2. An input 15 years back on day 10 of month 2 passes, day 11
            // fails, and any earlier month passes.
            if (currentYear - time.get(Calendar.YEAR) >= 15) {
                if (currentYear - time.get(Calendar.YEAR) == 15) {
                    if (currentMonth > time.get(Calendar.MONTH) || (currentMonth == time.get(Calendar.MONTH) && currentDay >= time.get(
                            Calendar.DATE
                        ))
                    ) {
                        rs = true
                    }
                } else {
                    rs = true
                }
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return rs
    }

    fun validationPassword(password: String): Boolean {
        // Needs a lowercase letter, an uppercase letter and a digit, plus a length of 8 to 30 from
        // validationNewPassword. Symbols are allowed but not required, so "Abcdefg1" passes.
        return checkNormalCharacter(password) &&
                checkUppercaseCharacter(password) &&
                checkNumberCharacter(password) &&
                validationNewPassword(password)
    }

    fun validatePassword(password: String): Boolean {
        // A blank password is treated as valid here. Otherwise both checks below must agree.
        return if (password.isNotEmpty()) {
            // The lookaheads demand a digit, an ASCII letter, one symbol from the listed set and
            // no whitespace. The body limits the total to 8 to 20 characters. For example,
            // "abc12345!" passes, while "abc12345" fails for lack of a symbol.
            val regex = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[`~!@#\$%^&*()_+=|{},<.>/?])(?=\\S+\$).{8,20}$"
            val pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(password)
            val matches = matcher.matches()
            // The lookahead pattern still lets other characters through, such as accented letters.
            // doubleCheckPassword narrows every character to ASCII letters, digits and the same
            // symbol set.
            val doubleCheckPassword = doubleCheckPassword(password)
            Log.d("checkpattern222", "$matches   $doubleCheckPassword")
            matches && doubleCheckPassword
        } else true


    }

    private fun doubleCheckPassword(password: String): Boolean {
        // Uses the same 8 to 20 length as validatePassword, so the two checks differ only in which
        // characters they allow.
        val regex = "^[a-z0-9A-Z`~!@#\$%^&*()_+=|{},<.>/?]{8,20}\$"
        val pattern = Pattern.compile(regex)
        Log.d("checkpattern", "$pattern")
        val matcher = pattern.matcher(password)
        Log.d("checkpattern", "$matcher")
        return matcher.find()
    }

    fun validationAdress(address: String): Boolean {
        // Passes when the address holds at least one ASCII letter of either case and is 1 to 99
        // characters long. A digits-only address fails.
        return (checkNormalCharacter(address) && validateAddress(address)) || (checkUppercaseCharacter(address) && validateAddress(address))
    }

    fun validationNewPassword(password: String): Boolean {
        return password.length in 8..30
    }

    fun validationEmail(email: String): Boolean {
        return if (email.isNotEmpty()) {
            // Delegates to the platform's email pattern. Like validationName, it returns true for
            // empty input.
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        } else {
            true
        }
    }

    fun replaceNameViToEn(editText: EditText) {
        val text = editText.text.toString()
        // Trim leading and trailing whitespace/control characters
        var sl = 0
        // The loop scans in two phases. While chk is false, it moves sl past leading characters
        // whose code is at most ' '. After the first other character, it moves el back over
        // trailing ones. Example: "  ab " ends with sl = 2 and el = 3, giving "ab". An all-blank
        // text ends with sl equal to the length, giving an empty string.
        var el = text.length - 1
        var chk = false
        while (sl <= el) {
            val ch = text[if (chk) el else sl] <= ' '

            if (!chk) {
                if (!ch) chk = true
                else sl++
            } else {
                if (!ch) break
                el--
            }
        }
        editText.setText(text.subSequence(sl, el + 1).toString())
        // Each later step reads the field back, so the order matters. Runs of spaces collapse to
        // one, then accents are stripped and the two listed letters mapped, and finally anything
        // that is not an ASCII letter, digit or space is dropped. Running that last filter first
        // would delete accented letters instead of converting them.
        editText.setText(editText.text.toString().replace(" +".toRegex(), " "))
        // NFD does not split the two characters replaced here, so deAccent leaves them untouched
        // and they are mapped by hand.
        editText.setText(
            deAccent(editText.text.toString())
                .replace("\u0111", "d")
                .replace("\u0110", "D")
        )
        val reg = "[^a-zA-Z0-9 ]".toRegex()
        editText.setText(editText.text.toString().replace(reg, ""))
    }

    fun formatPhoneNumber(phoneNum: String): String {
        // Splits the first run of at least seven digits into groups of 3, 3 and the rest. For
        // example, "0912345678" becomes "091 234 5678". Input without such a run is returned
        // unchanged.
        val reg = "(\\d{3})(\\d{3})(\\d+)".toRegex()
        return phoneNum.replaceFirst(reg, "$1 $2 $3")
    }

    fun formatPhoneNumberToString(phoneNum: String): String {
        // Reverses formatPhoneNumber by dropping every space.
        return phoneNum.replace(" ", "")
    }

    fun newLoginValidation(userName : String): Boolean {
        // Checks login length only, 5 to 45 characters.
        return userName.length in 5..45
    }

    fun validateAddress(address: String) : Boolean {
        return address.length in 1..99
    }

    private fun validationPhone(phone: String): Boolean {
        return if (phone.isNotEmpty()) {
            // Treats empty input as valid; otherwise the input must be 9 or 10 characters of any
            // kind. regexOnlyNum is its only caller.
            phone.length in 9..10
        } else {
            true
        }
    }

    fun validationPhoneContact(phone: String): Boolean {
        return if (phone.isNotEmpty()) {
            // Treats empty input as valid; otherwise it needs exactly 11 characters. Digits are
            // not enforced here, while validatePhoneContact does enforce them.
            phone.length == 11
        } else {
            true
        }
    }

    fun validationUserName(username: String): Boolean {
        // Requires 6 to 45 characters with no plain space character.
        return username.length in 6..45 && !username.contains(" ")
    }

    fun typeProviderPhone(phone: String): String {
        // Needs at least three characters, because substring(0, 3) throws on shorter input. Those
        // three characters are matched against fixed prefix lists, and anything unlisted yields
        // "Unknown".
        val str = phone.substring(0, 3)
        return when (str) {
            "086", "096", "097", "098", "032", "033",
            "037", "034", "035", "036", "038", "039" -> "Viettel"
            "089", "090", "093",
            "070", "079", "077", "076",
            "078" -> "Mobifone"
            "088", "091", "094",
            "083", "084", "085", "081",
            "082" -> "VinaPhone"
            "092",
            "056", "058" -> "Vietnamobile"
            "099", "059" -> "Gmobie"
            else -> "Unknown"
        }
    }

    fun regexNew(chare: String?): Boolean {
        // Returns true when any character of the escaped symbol set occurs. replaceNewRegex uses
        // the same set to delete every occurrence.
        val reg =
            "([\\u007E\\u0023\\u0025\\u0024\\u005E\\u0060\\u007B\\u007D\\u005B\\u005D\\u007c\\u003F\\u0027\\u003C\\u003E])"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(chare)
        return matcher.find()
    }

    fun replaceNewRegex(text: String): String {
        val reg =
            "([\\u007E\\u0023\\u0025\\u0024\\u005E\\u0060\\u007B\\u007D\\u005B\\u005D\\u007c\\u003F\\u0027\\u003C\\u003E])"
        return text.replace(reg.toRegex(), "")
    }

    fun regexOnlyWord(text: String?) {
        val reg =
            "([a-zA-Z])\\w+"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(text)
        if (!matcher.find()) {
            throw Throwable("Wrong validation Word")
        }
    }

    fun regexOnlyNum(text: String?): Boolean {
        val reg =
            "([0-9])"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(text)
        // Returns false only when the text has no digit and also fails validationPhone. For
        // example, "abc" has no digit and length 3, so it returns false. "" passes because
        // validationPhone accepts empty input, and any text containing a digit passes.
        if (!matcher.find() && !validationPhone(text!!)) {
            Throwable("Wrong validation Num")
            return false
        } else {
            return true
        }
    }

    fun validatePhone(text: String): Boolean {
        // matches() makes this an exact 10-digit check; the trailing + only makes the fixed count
        // possessive.
        val reg =
            "[0-9]{10}+"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(text)
        return matcher.matches()
    }

    fun validatePhoneContact(text: String): Boolean {
        val reg =
            "[0-9]{11}+"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(text)
        return matcher.matches()
    }

    fun validationDescription(description: String?): Boolean {
        // The lower bound of 0 means an empty description passes. Only ASCII letters, digits, dots
        // and spaces are allowed, up to 200.
        val reg =
            "^[0-9a-zA-Z. ]{0,200}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(description)
        return matcher.find()
    }

    fun validationPermanentAddressLoan(permanentAddress: String?): Boolean {
        // Allows ASCII letters, digits, space, the punctuation . , - / and every escaped letter in
        // the list, 1 to 200 characters in total.
        val reg =
            "^[0-9a-zA-Z.,\\-/ \u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u00d5\u00d9\u00da\u0102\u0110\u0128\u0168\u01a0\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u0103\u0111\u0129\u0169\u01a1\u01af\u0102\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u01b0\u0103\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u00dd\u1ef6\u1ef8\u1eed\u1eef\u1ef1\u1ef3\u00fd\u1ef5\u1ef7\u1ef9]{1,200}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(permanentAddress)
        return matcher.find()
    }

    fun validationPlaceOfIssue(place: String?): Boolean {
        // Uses the same escaped letter list with a 1 to 120 limit. validateOtherUnit reuses it
        // with 1 to 50, and validationFullName with 2 to 60 and no punctuation.
        val reg =
            "^[0-9a-zA-Z \u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u00d5\u00d9\u00da\u0102\u0110\u0128\u0168\u01a0\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u0103\u0111\u0129\u0169\u01a1\u01af\u0102\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u01b0\u0103\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u00dd\u1ef6\u1ef8\u1eed\u1eef\u1ef1\u1ef3\u00fd\u1ef5\u1ef7\u1ef9/,.-]{1,120}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(place)
        return matcher.find()
    }

    fun validationFullName(place: String?): Boolean {
        val reg = "^[0-9a-zA-Z \u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u00d5\u00d9\u00da\u0102\u0110\u0128\u0168\u01a0\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u0103\u0111\u0129\u0169\u01a1\u01af\u0102\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u01b0\u0103\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u00dd\u1ef6\u1ef8\u1eed\u1eef\u1ef1\u1ef3\u00fd\u1ef5\u1ef7\u1ef9]{2,60}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(place)
        return matcher.find()
    }

    fun validationUN(text: String): Boolean {
        // Accepts 8 to 20 ASCII letters, digits or spaces.
        val reg =
            "^[A-Za-z0-9 ]{8,20}+\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(text)
        return matcher.find()
    }

    fun validationPW(text: String): Boolean {
        // Only characters from the escaped list are allowed, 1 to 200 of them, so any ASCII
        // letter, digit or space makes it fail.
        val reg =
            "^[\u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u00d5\u00d9\u00da\u0102\u0110\u0128\u0168\u01a0\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u0103\u0111\u0129\u0169\u01a1\u01af\u0102\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u01b0\u0103\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u00dd\u1ef6\u1ef8\u1eed\u1eef\u1ef1\u1ef3\u00fd\u1ef5\u1ef7\u1ef9]{1,200}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(text)
        return matcher.find()
    }

    fun validationContractNumber(contractNumber: String?): Boolean {
        val reg =
            "^[0-9a-zA-Z/.\\-_]{1,20}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(contractNumber)
        return matcher.find()
    }

    fun validationLicenseLoan(license: String?): Boolean {
        val reg =
            "^[0-9a-zA-Z. ]{8,12}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(license)
        return matcher.find()
    }

    fun isValidDate(date: String): Boolean {
        return try {
            // The result depends only on whether parse throws; the parsed value is discarded.
            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(date)
            true
        } catch (e: ParseException) {
            false
        }
    }

    fun isNumber(s: String?): Boolean {
        // Null or empty input gives false. Otherwise every character must satisfy
        // Character.isDigit, which also accepts digits beyond ASCII.
        return !(s == null || s.isEmpty()) && s.all { Character.isDigit(it) }
    }

    fun validateOtherUnit(s: String?): Boolean {
        val reg =
            "^[0-9a-zA-Z \u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u00d5\u00d9\u00da\u0102\u0110\u0128\u0168\u01a0\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u0103\u0111\u0129\u0169\u01a1\u01af\u0102\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u01b0\u0103\u1ea1\u1ea3\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u00dd\u1ef6\u1ef8\u1eed\u1eef\u1ef1\u1ef3\u00fd\u1ef5\u1ef7\u1ef9/,.-]{1,50}\$"
        val ptt = Pattern.compile(reg)
        val matcher = ptt.matcher(s)
        return matcher.find()
    }

    fun validationBloodVol(bloodVol: String): Boolean {
        try {
            // Non-numeric text such as "abc" or "250ml" makes toInt throw, so the check returns
            // false. Numbers pass only from 250 to 1000 inclusive.
            val p = bloodVol.toInt()
            return p in 250..1000
        }catch(nfe: NumberFormatException) {
            return false;
        }
    }

    fun validationSerialNumber(seri: String): Boolean {
        return try {
            // The value must parse as an Int and have at most 10 characters. Because an Int holds
            // at most ten digits, "9999999999" already fails in toInt, while "-5" passes.
            seri.toInt()
            seri.length < 11
        }catch(nfe: NumberFormatException) {
            false;
        }
    }
}
