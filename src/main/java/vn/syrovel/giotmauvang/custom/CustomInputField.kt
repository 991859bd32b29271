/*
 * A compound form field that inflates one layout and, from a field-type code, shows one of four
 * editors: a free-text input, a gender radio group, a blood-type selector or a birthday picker.
 * The two-argument constructor reads the styled attributes first, then sets visibility, input type
 * and title, then attaches listeners, because setup depends on the attribute values. Callers
 * supply callbacks for taps on the picker views and for gender changes, and read values through
 * text or data. The fieldType chosen at construction decides which view setText, data, limitLength
 * and changePlaceholder act on.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.layout_custom_input_field.view.*
import kotlinx.android.synthetic.main.layout_custom_input_field.view.editText as etMainInput

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.util.Strings

open class CustomInputField : RelativeLayout {

    var title: String? = null
    var hint: String? = null
    var requireField: Boolean? = null
    /**
     * Stays 0 unless attributes are read; when the attribute is absent, initAttrs sets it to 1.
     */
    var fieldType: Int = 0
    /**
     * Code from 1 to 6 that initView maps to an Android InputType; any other value, including the
     * default 0, gives plain text.
     */
    var inputType: Int = 0
    var placeHolder: String? = null
    /**
     * Mirrors the text of etMainInput only; the text watcher updates it, so it does not follow the
     * birthday or blood-type views.
     */
    var textEdit: String = ""
    /**
     * Once set by disableET, the focus listener stops swapping etMainInput's background.
     */
    private var isDisable = false

    /**
     * One handler shared by the calendar button, the birthday field and the blood-type selector.
     */
    private var clickTextViewAction: () -> Unit = {}
    private var genderCheckChange: (Int) -> Unit = {}

    fun setClickTextViewAction(action: () -> Unit) {
        clickTextViewAction = action
    }

    fun setGenderCheckChange(action: (Int) -> Unit) {
        genderCheckChange = action
    }

    /**
     * Only inflates the layout: attributes, view setup and listeners are applied only by the
     * two-argument constructor.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_custom_input_field, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_custom_input_field, this, true)
        initAttrs(context, attrs)
        initView()
        clickView()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        // Indices into the CustomInputField styleable
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomInputField)
        title = array.getString(1)
        hint = array.getString(0)
        inputType = array.getInteger(5, 0)
        requireField = array.getBoolean(3, false)
        fieldType = array.getInteger(2, 1)
        placeHolder = array.getString(4)
        array.recycle()
    }

    private fun initView() {
        title?.let {
            tvTitle.text = it
            tvTitle.visible()
        }
        requireField?.let {
            if (it) {
                makeRequireField()
            }
        }
        handleInputField(fieldType)
        hint?.let {
            tvNoticeInput.text = it
        }
        // Code 4 is the only case that changes etBirthDay; every other code changes etMainInput.
        when (inputType) {
            1 -> {
                etMainInput.inputType =
                    (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            }
            2 -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_NUMBER)
            }
            3 -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_TEXT)
            }
            4 -> {
                etBirthDay.inputType =
                    (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
            }
            5 -> {
                etMainInput.inputType =
                    (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            }
            6 -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_PHONE)
            }
            else -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_TEXT)
            }
        }
    }

    /**
     * Hides all four editors first so that exactly one is visible afterward; the else branch shows
     * etMainInput without applying placeHolder.
     */
    private fun handleInputField(fieldType: Int) {
        etMainInput.gone()
        rdCustomGroupGender.gone()
        etSelectBloodType.gone()
        clPickBirthDay.gone()
        when (fieldType) {
            FieldType.IDENTIFY.type -> {
                etMainInput.visible()
                placeHolder?.let {
                    etMainInput.hint = it
                }
            }
            FieldType.GENDER.type -> {
                rdCustomGroupGender.visible()
            }
            FieldType.BLOODTYPE.type -> {
                etSelectBloodType.visible()
            }
            FieldType.BIRTHDAY.type -> {
                clPickBirthDay.visible()
                etBirthDay.hint = context.getString(R.string.IHP_PLCHDER_DOB)
                // Turning off touch focus lets a tap reach the click listener and
                // clickTextViewAction instead of opening the keyboard.
                etBirthDay.isFocusableInTouchMode = false
            }
            else -> {
                etMainInput.visible()
            }
        }
    }

    private fun clickView() {
        btnPickCalendar.setOnClickListener {
            clickTextViewAction()
        }
        etBirthDay.setOnClickListener {
            clickTextViewAction()
        }
        etSelectBloodType.setOnClickListener {
            clickTextViewAction()
        }
        // Reports 0 for female, 1 for male and -1 when nothing is checked, for example after
        // clearCheck, which fires this listener with no selection.
        rdCustomGroupGender.setOnCheckedChangeListener { radioGroup, i ->
            var itemIsClicked = -1
            when (radioGroup.checkedRadioButtonId) {
                R.id.rdCustomGenderFemale -> {
                    itemIsClicked = 0
                }
                R.id.rdCustomGenderMale -> {
                    itemIsClicked = 1
                }
            }
            genderCheckChange(itemIsClicked)
        }

        etMainInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Every edit hides the error text but leaves the error backgrounds set by error() in
            // place.
            override fun afterTextChanged(p0: Editable?) {
                textEdit = p0.toString()
                tvError.gone()
            }

        })
        etMainInput.setOnFocusChangeListener { _, hasFocus ->
            if (!isDisable) {
                if (hasFocus) {
                    Log.d("ontextchanged", "focus")
                    etMainInput.background = ContextCompat.getDrawable(
                        context, R.drawable.bg_border_edit_text_focus
                    )
                } else {
                    Log.d("ontextchanged", "unfocus")
                    etMainInput.background =
                        ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text)
                }
            }
        }
    }

    /**
     * Always measures etMainInput, whatever the field type.
     */
    fun getLength(): Int {
        return this.etMainInput.length()
    }

    fun doAfterText(): EditText {
        return this.etMainInput
    }

    val text: String get() {
        return textEdit
    }

    /**
     * Field types other than these four ignore the call. For gender, clearCheck and check each
     * fire the checked-change listener, so "1" reports -1 and then 1; any other string leaves the
     * group cleared.
     */
    fun setText(text: String) {
        fieldType.let {
            when (it) {
                FieldType.IDENTIFY.type -> {
                    etMainInput.setText(text)
                }
                FieldType.BIRTHDAY.type -> {
                    etBirthDay.setText(text)
                }
                FieldType.BLOODTYPE.type -> {
                    etSelectBloodType.text = text
                }
                FieldType.GENDER.type -> {
                    rdCustomGroupGender.clearCheck()
                    // Male is "1" and female is "0", the same codes genderCheckChange receives.
                    if (text == "1") {
                        rdCustomGroupGender.check(R.id.rdCustomGenderMale)
                    } else if (text == "0") {
                        rdCustomGroupGender.check(R.id.rdCustomGenderFemale)
                    }

                }
            }
        }
    }

    /**
     * Unlike text, this reads straight from whichever view the field type shows, and returns ""
     * for unknown types.
     */
    val data: String get() {
        fieldType.let {
            return when (it) {
                FieldType.IDENTIFY.type -> {
                    etMainInput.text.toString()
                }
                FieldType.GENDER.type -> {
                    // Returns the resource id of the checked button as text, or "-1" when none is
                    // checked, not the 0/1 codes used by setText.
                    rdCustomGroupGender.checkedRadioButtonId.toString()
                }
                FieldType.BLOODTYPE.type -> {
                    etSelectBloodType.text.toString()
                }
                FieldType.BIRTHDAY.type -> {
                    etBirthDay.text.toString()
                }
                else -> {
                    ""
                }
            }
        }
    }

    /**
     * With the default argument the error styling is shown with empty message text.
     */
    fun error(error: String = "") {
        tvError.text = error
        rlHintField.setBackgroundResource(R.drawable.bg_border_color_delete_2_corners)
        rlInputField.setBackgroundResource(R.drawable.bg_border_white_bottom_corners_error)
        tvError.visible()
    }

    /**
     * Restores the backgrounds replaced by error() and hides the message.
     */
    fun looseError() {
        tvError.gone()
        rlHintField.setBackgroundResource(R.drawable.bg_border_blue_primary_new_2_corners)
        rlInputField.setBackgroundResource(R.drawable.bg_border_white_bottom_corners)
    }

    /**
     * Replaces any existing input filters on etMainInput; for BIRTHDAY the limit lands on
     * etMainInput, which handleInputField keeps hidden.
     */
    fun limitLength(maxLength : Int) {
        if (fieldType == FieldType.IDENTIFY.type || fieldType == FieldType.BIRTHDAY.type) {
            etMainInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
    }
    fun errorLogin(){
        tvError.gone()
        // A later focus change overwrites this background unless the field is disabled.
        etMainInput.setBackgroundResource(R.drawable.layout_wrong_border)
    }

    fun changeHint(hint: String) {
        this.tvNoticeInput.text = hint
    }

    fun changeTitle(title: String) {
        // Must be assigned before makeRequireField, which reads this.title to build the starred
        // text.
        this.title = title
        if (requireField != true) {
            this.tvTitle.text = title
        } else {
            makeRequireField()
        }
    }

    fun changePlaceholder(placeHolder: String) {
        if (fieldType == FieldType.IDENTIFY.type) {
            etMainInput.hint = placeHolder
        } else if (fieldType == FieldType.BIRTHDAY.type) {
            etBirthDay.hint = placeHolder
        }
    }

    /**
     * Uses the same code mapping as initView but does not update the inputType property.
     */
    fun changeInputType(type: Int) {
        when (type) {
            1 -> {
                etMainInput.inputType =
                    (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            }
            2 -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_NUMBER)
            }
            3 -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_TEXT)
            }
            4 -> {
                etBirthDay.inputType =
                    (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE)
            }
            5 -> {
                etMainInput.inputType =
                    (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            }
            6 -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_PHONE)
            }
            else -> {
                etMainInput.inputType = (InputType.TYPE_CLASS_TEXT)
            }
        }
    }

    fun disableET() {
        // Setting the flag first keeps the focus listener from replacing the disabled background
        // below.
        isDisable = true
        tvError.gone()
        etMainInput.background =
            ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text_disable)
        etMainInput.setTextColor(resources.getColor(R.color.colorGray))
        etMainInput.isEnabled = false
        etMainInput.isClickable = false
        etMainInput.isFocusable = false
        etMainInput.isFocusableInTouchMode = false
    }

    // Shows the title with a coloured "*" marking the field as required
    private fun makeRequireField() {
        // A null title passes null text, leaving the title view empty.
        this.tvTitle.setText(
            this.title?.let { Strings.colorTextViewWithBracket(it, "*") },
            TextView.BufferType.SPANNABLE
        )
    }
}
