/*
 * A TextInputLayout with helpers for a clear button at the end, for showing or hiding an error,
 * and for box colours when disabled or enabled.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import vn.syrovel.giotmauvang.R

class BaseTextInputLayout : TextInputLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun showIconClear(editText: TextInputEditText) {
        setEndIconOnClickListener { editText.setText(null) }
        // The text is checked only at call time, so the icon shows for non-empty text and hides
        // for empty text until this is called again.
        endIconDrawable = if (editText.text!!.isEmpty()) null
        else context.getDrawable(R.drawable.ic_clear)
    }

    fun setError(checkError: Boolean, text: String) {
        // True means no error, so the error area is turned off. False shows the text without an
        // error icon.
        if (checkError) {
            isErrorEnabled = false
        } else {
            error = text
            errorIconDrawable = null
        }
    }

    fun disableEditText() {
        disable()
        boxBackgroundColor =
                context.getColor(R.color.colorHint)
    }

    fun enableEditText() {
        enable()
        setBoxBackgroundColor(
                context.getColor(R.color.colorWhite)
        )
    }
}
