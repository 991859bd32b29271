package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import kotlinx.android.synthetic.main.layout_custom_input_field.view.*
import vn.syrovel.giotmauvang.R

/**
 * The one-line input of the login and register screens: CustomInputField's main input (id
 * editText) with an optional right icon, the password eye.
 */
class CustomEditText(context: Context, attrs: AttributeSet) : CustomInputField(context, attrs) {

    @JvmName("textEditOf")
    fun getTextEdit() = textEdit

    @JvmName("textOf")
    fun getText() = text

    /**
     * Only password fields have a right icon, so setting its action shows the eye and masks the
     * text.
     */
    fun setRightIconAction(action: () -> Unit) {
        editText.inputType = PASSWORD
        ivRightIcon.visible()
        ivRightIcon.setOnClickListener { action() }
    }

    // Toggles between a hidden and a visible password; the eye shows the action a tap will do.
    fun changeInputTypeWithPassword() {
        val hidden = editText.inputType == PASSWORD
        editText.inputType =
            if (hidden) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else PASSWORD
        ivRightIcon.setImageResource(if (hidden) R.drawable.ic_hide_pass_3x else R.drawable.ic_show_password)
        // Changing the input type moves the cursor to the start.
        editText.setSelection(editText.length())
    }

    private companion object {
        const val PASSWORD = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
}
