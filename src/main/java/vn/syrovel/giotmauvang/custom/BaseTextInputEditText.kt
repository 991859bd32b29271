/*
 * A text field that draws optional bitmaps at its start and end edges and sets padding so the text
 * stays clear of them. It always measures to a fixed height. It can switch between hidden and
 * visible password input, swapping the end icon to match. Other calls replace the background for
 * the error, valid, disabled and enabled states. With attributes, initAttrs runs before initView,
 * because the padding depends on the icons and margins read from those attributes.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.InputType
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.google.android.material.textfield.TextInputEditText
import vn.syrovel.giotmauvang.R

class BaseTextInputEditText : TextInputEditText {

    private var iconStart: Bitmap? = null
    private var iconEnd: Bitmap? = null
    private val textMargin by bindDimen(R.dimen.dp5)
    private var marginStartIconStart = 0
    private var marginEndIconEnd = 0
    private var title: String? = ""
    private val defaultHeight by bindDimen(R.dimen.dp45)
    val iconShowPassword by bindDrawableToBitMap(context, R.drawable.ic_show_password)
    val iconHidePassword by bindDrawableToBitMap(context, R.drawable.ic_hide_pass_3x)
    var rightIconAction = {}

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
        initView()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SyrovelEditText)

        title = typeArray.getString(R.styleable.SyrovelEditText_textTitle)
        iconStart = typeArray.getDrawable(R.styleable.SyrovelEditText_iconStartIC)?.toBitmap()
        iconEnd = typeArray.getDrawable(R.styleable.SyrovelEditText_iconEndIC)?.toBitmap()
        marginStartIconStart =
            typeArray.getDimensionPixelOffset(R.styleable.SyrovelEditText_marginStartIconStart, 0)
        marginEndIconEnd =
            typeArray.getDimensionPixelOffset(R.styleable.SyrovelEditText_marginEndIconEnd, 0)
        // The styled attributes are recycled only after every value has been read.
        typeArray.recycle()
    }

    private fun initView() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text)
        // Example: a start margin of 10, an icon width of 24 and a textMargin of 5 give a left
        // padding of 39. An end icon 24 wide with a margin of 8 gives a right padding of 32, and
        // textMargin is not added on that side.
        setPadding(
            if (iconStart != null) marginStartIconStart + iconStart!!.width + textMargin else textMargin,
            0,
            if (iconEnd != null) iconEnd!!.width + marginEndIconEnd else textMargin,
            0
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawStartIc(canvas)
        drawEndIc(canvas)
    }

    /**
     * The icon is centred vertically using integer division. For a height of 45 and an icon of 24,
     * y = 22 − 12 = 10.
     */
    private fun drawStartIc(canvas: Canvas) {
        iconStart?.let {
            canvas.drawBitmap(
                it,
                marginStartIconStart.toFloat(),
                (height / 2 - it.height / 2).toFloat(),
                Paint()
            )
        }
    }

    fun errorBackground() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text_error)
    }

    fun validBackground() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text)
    }

    private fun drawEndIc(canvas: Canvas) {
        iconEnd?.let {
            canvas.drawBitmap(
                it,
                (width - (marginEndIconEnd + it.width)).toFloat(),
                (height / 2 - it.height / 2).toFloat(),
                Paint()
            )
        }
    }

    /**
     * iconEnd is read by drawEndIc, so the new icon appears on the next draw. The padding set in
     * initView is not recalculated.
     */
    fun changeInputTypeWithPassword() {
        // Only these exact inputType values toggle; any other value, including one with extra
        // flags, leaves both the type and the icon unchanged.
        when (inputType) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                iconEnd = iconHidePassword
            }
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                iconEnd = iconShowPassword
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width from super is kept, and the height is always set to defaultHeight, whatever
        // the parent's height spec.
        setMeasuredDimension(measuredWidth, defaultHeight)
    }

    fun disableEditText() {
        disable()
        // A plain colour replaces the border drawable. validBackground or errorBackground puts a
        // drawable back.
        setBackgroundColor(
            context.getColor(R.color.colorGrey)
        )
    }

    fun enableEditText() {
        enable()
        setBackgroundColor(
            context.getColor(R.color.colorWhite)
        )
    }
}
