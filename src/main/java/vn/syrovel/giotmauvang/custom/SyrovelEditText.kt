/*
 * Draws optional bitmap icons at the start and end of a single-line edit field, pads the text so
 * it does not run under them, and can swap between hidden and visible password input. Only the
 * two-argument constructor reads the XML attributes and then sets the bordered background and the
 * padding through initView. The one-argument constructor does neither, so those fields keep their
 * defaults. onDraw lets the base class draw the text first and paints the icons over it. Each
 * later call to the background helpers replaces whatever background was set before.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import vn.syrovel.giotmauvang.R

class SyrovelEditText : AppCompatEditText {

    /**
     * Both icons are drawn directly on the canvas in onDraw rather than as compound drawables.
     * iconEnd is also replaced when changeInputTypeWithPassword runs.
     */
    private var iconStart: Bitmap? = null
    private var iconEnd: Bitmap? = null

    private var marginStartIconStart = 0
    private var marginEndIconEnd = 0

    private val textMargin: Int by bindDimen(R.dimen.dp5)
    private val defaultHeight: Int by bindDimen(R.dimen.dp45)

    private var title: String? = ""

    var rightIconAction: () -> Unit = {}

    val iconHidePassword by bindDrawableToBitMap(context, R.drawable.ic_hide_pass_3x)
    val iconShowPassword by bindDrawableToBitMap(context, R.drawable.ic_show_password)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
        initView()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        // The indices are positions in R.styleable.SyrovelEditText and must match that array's
        // attribute order.
        val type = context.obtainStyledAttributes(attrs, R.styleable.SyrovelEditText)
        title = type.getString(4)
        iconStart = type.getDrawable(1)?.toBitmap()
        iconEnd = type.getDrawable(0)?.toBitmap()
        marginStartIconStart = type.getDimensionPixelOffset(3, 0)
        marginEndIconEnd = type.getDimensionPixelOffset(2, 0)
        type.recycle()
    }

    private fun initView() {
        background = ContextCompat.getDrawable(
            context,
            R.drawable.bg_border_edit_text
        )

        // For example, a 24 px start icon with a margin of 8 and a textMargin of 10 gives 24 + 8 +
        // 10 = 42 px of start padding. With no start icon, only textMargin is used.
        val startSpace = iconStart?.let { it.width + marginStartIconStart + textMargin } ?: textMargin
        // The end space adds no textMargin when an end icon exists. Padding is computed once here,
        // so swapping iconEnd later leaves it unchanged.
        val endSpace = iconEnd?.let { it.width + marginEndIconEnd } ?: textMargin

        setPadding(startSpace, 0, endSpace, 0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawStartIc(canvas)
        drawEndIc(canvas)
    }

    private fun drawStartIc(canvas: Canvas) {
        iconStart?.let {
            val bitmap = it
            // Centers the icon vertically with integer division. For example, a height of 90 and a
            // 24 px bitmap give a top of 45 - 12 = 33.
            canvas.drawBitmap(
                bitmap,
                marginStartIconStart.toFloat(),
                (this.height / 2 - bitmap.height / 2).toFloat(),
                Paint()
            )
        }
    }

    fun errorBackground() {
        this.background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text_error)
    }

    fun validBackground() {
        this.background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text)
    }

    private fun drawEndIc(canvas: Canvas) {
        iconEnd?.let {
            val bitmap = it
            // Right-aligns the icon inside the view. For example, a width of 300, a margin of 8
            // and a 24 px bitmap give x = 300 - 32 = 268.
            canvas.drawBitmap(
                bitmap,
                (this.width - (marginEndIconEnd + bitmap.width)).toFloat(),
                (this.height / 2 - bitmap.height / 2).toFloat(),
                Paint()
            )
        }
    }

    // Toggles between a hidden password (text class + password variation) and a visible one.
    fun changeInputTypeWithPassword() {
        // Only these exact inputType values are matched. Any other type, such as plain text, falls
        // through and leaves both the input type and the icon unchanged.
        when (inputType) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                iconEnd = iconHidePassword
            }
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ->
            {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                iconEnd = iconShowPassword
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured height is always defaultHeight, whatever the parent's height spec asks for.
        // Only the width comes from the base measurement.
        setMeasuredDimension(measuredWidth, defaultHeight)
    }

    /**
     * setBackgroundColor replaces the bordered drawable with a flat color. enableEditText likewise
     * leaves a plain white background, so validBackground is needed to bring the border back.
     */
    fun disableEditText() {
        disable()
        setBackgroundColor(context.getColor(R.color.colorGrey))
    }

    fun enableEditText() {
        enable()
        setBackgroundColor(context.getColor(R.color.colorWhite))
    }
}
