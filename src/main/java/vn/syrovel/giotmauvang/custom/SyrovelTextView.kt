/*
 * Draws a fixed-height text view with optional bitmap icons at its start and end. The two-argument
 * constructor reads the icons and their margins from XML attributes. It then sets a bordered
 * background, pads the text clear of the icons and shrinks oversized icons. onDraw paints the
 * icons after the text, centred vertically. The one-argument constructor skips all of this, so
 * such a view has no icons or padding. Public methods swap the background for the error, valid,
 * disabled and enabled states.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import vn.syrovel.giotmauvang.R

class SyrovelTextView : AppCompatTextView {
    /**
     * The View bindDimen delegate resolves this in whole pixels on first read. This view is not a
     * LifecycleOwner, so the cached value is never cleared.
     */
    private val textMargin by bindDimen(
        R.dimen.dp5
    )
    private val defaultHeight by bindDimen(R.dimen.dp45)
    private val defaultSize by bindDimen(R.dimen.dp25)
    private var title = ""
    private var iconStart: Bitmap? = null
    private var iconEnd: Bitmap? = null
    private var marginStartIconStart = 0
    private var marginEndIconEnd = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
        initView()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        val typed =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.SyrovelTextView
            )
        typed.apply {
            // The indices are positions in the R.styleable.SyrovelTextView array, so reordering
            // its attributes changes which value each line reads. Missing margins default to 0.
            iconStart = getDrawable(1)?.toBitmap()
            iconEnd = getDrawable(0)?.toBitmap()
            marginStartIconStart = getDimensionPixelOffset(3, 0)
            marginEndIconEnd = getDimensionPixelOffset(2, 0)
            recycle()
        }
    }

    private fun initView() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text)
        // Padding uses the bitmap widths before the shrinking below. For example, a 40-pixel-wide
        // icon with a 10-pixel margin gives a start padding of 10 + 40 + textMargin.
        val startMargin = if (iconStart != null) {
            marginStartIconStart + iconStart!!.width + textMargin
        } else {
            textMargin
        }
        // Unlike the start side, the end padding adds no textMargin when an icon is present.
        val endMargin = if (iconEnd != null) {
            iconEnd!!.width + marginEndIconEnd
        } else {
            textMargin
        }
        setPadding(startMargin, 0, endMargin, 0)
        // Shrink icons larger than the default size; width and height here are the bitmap's
        iconStart?.apply {
            // Each side above defaultSize is clamped on its own, so the aspect ratio is not kept.
            // For example, a 40x20 icon with defaultSize 25 becomes 25x20.
            if (width > defaultSize && height > defaultSize) {
                iconStart = Bitmap.createScaledBitmap(iconStart!!, defaultSize, defaultSize, false)
            } else if (width > defaultSize) {
                iconStart = Bitmap.createScaledBitmap(iconStart!!, defaultSize, height, false)
            } else if (height > defaultSize) {
                iconStart = Bitmap.createScaledBitmap(iconStart!!, width, defaultSize, false)
            }
        }
        iconEnd?.apply {
            if (width > defaultSize && height > defaultSize) {
                iconEnd = Bitmap.createScaledBitmap(iconEnd!!, defaultSize, defaultSize, false)
            } else if (width > defaultSize) {
                iconEnd = Bitmap.createScaledBitmap(iconEnd!!, defaultSize, height, false)
            } else if (height > defaultSize) {
                iconEnd = Bitmap.createScaledBitmap(iconEnd!!, width, defaultSize, false)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawStartIc(canvas)
        drawEndIc(canvas)
    }

    private fun drawStartIc(canvas: Canvas) {
        iconStart?.let {
            // The top is half the view height minus half the icon height, which centres the icon
            // vertically. The left edge sits marginStartIconStart pixels from the view's left
            // edge.
            canvas.drawBitmap(
                iconStart!!,
                marginStartIconStart.toFloat(),
                (height / 2 - iconStart!!.height / 2).toFloat(),
                Paint()
            )
        }
    }

    private fun drawEndIc(canvas: Canvas) {
        iconEnd?.let {
            // The icon's right edge lands marginEndIconEnd pixels in from the view's right edge.
            canvas.drawBitmap(
                iconEnd!!,
                (width - (marginEndIconEnd + iconEnd!!.width)).toFloat(),
                (height / 2 - iconEnd!!.height / 2).toFloat(),
                Paint()
            )
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is always forced to defaultHeight, whatever the measure spec asks for. The
        // width keeps the value that super measured.
        setMeasuredDimension(measuredWidth, defaultHeight)
    }

    fun errorBackground() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text_error)
    }

    fun validBackground() {
        background = ContextCompat.getDrawable(context, R.drawable.bg_border_edit_text)
    }

    fun disableTextView() {
        disable()
        // Replaces the bordered drawable with a plain colour. Only validBackground brings the
        // border back.
        setBackgroundColor(context.getColor(R.color.colorGrey))
    }

    fun enableTextView() {
        enable()
        setBackgroundColor(context.getColor(R.color.colorWhite))
    }
}
