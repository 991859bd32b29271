/*
 * Shows a date picker whose month spinner shows full English month names. The field array is read
 * once from DatePicker's own declared fields, and the init block then walks it to find the month
 * picker.
 */
package vn.syrovel.giotmauvang.dialog

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.DatePicker
import android.widget.NumberPicker
import java.lang.reflect.Field

class CustomDatePicker(context: Context, attributeSet: AttributeSet) : DatePicker(context, attributeSet) {
    /**
     * This is declared before the init block, so it is filled in before initView runs. It lists
     * only DatePicker's own fields, not those of its superclasses or of this subclass.
     */
    val fields: Array<Field> = DatePicker::class.java.declaredFields

    init {
        initView()
    }

    // Replaces the month spinner labels through reflection on DatePicker's fields.
    fun initView() {
        val shortMonths =
            arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
        for (field in fields) {
            // Made accessible before any read, because these fields are private to DatePicker.
            field.isAccessible = true
            if (TextUtils.equals(field.name, "month")) {
                val picker = field[this] as NumberPicker
                picker.minValue = 0
                // The range 0..11 covers 12 values, which matches the 12 labels.
                picker.maxValue = 11
                picker.displayedValues = shortMonths
            }
            if (TextUtils.equals(field.name, "month") && field.type.isAssignableFrom(shortMonths.javaClass)) {
                field[this] = shortMonths
            }
        }
    }

    fun initColor() {
    }
}
