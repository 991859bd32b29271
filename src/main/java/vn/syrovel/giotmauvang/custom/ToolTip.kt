/*
 * Builds and shows a tooltip popup: a rounded, coloured text bubble with a small arrow drawable
 * beneath it, stacked in a vertical LinearLayout. initToolTip resolves TOP gravity against the
 * anchor's layout direction. It passes that gravity both to the arrow and to showAsDropDown, and
 * wraps the view tree from createViewToolTip in a PopupWindow. No popup reference is stored, so
 * the caller keeps the returned popup to dismiss it.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import vn.syrovel.giotmauvang.R

class ToolTip {

    private var title = ""

    /**
     * Each call creates and shows a new popup, and returns it so it can be dismissed. The
     * horizontal offset is the view's pivotX and the vertical offset is its y within its parent.
     * Bubble and arrow are drawn in color, the bubble with corner radius corner (px).
     */
    fun initToolTip(
        context: Context,
        title: String,
        currentView: View,
        color: Int = ContextCompat.getColor(context, R.color.colorBlueMain),
        corner: Float = context.resources.getDimension(R.dimen.dp5)
    ): PopupWindow {
        // Resolving against the anchor's layout direction gives an absolute gravity that both
        // showAsDropDown and the arrow can use directly.
        val absoluteGravity: Int = Gravity.getAbsoluteGravity(
            Gravity.TOP,
            ViewCompat.getLayoutDirection(currentView)
        )
        val popup = PopupWindow(context)
        // With clipping off, the popup may extend past the screen edges instead of being pushed
        // back inside them.
        popup.isClippingEnabled = false
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.contentView = createViewToolTip(context, title, absoluteGravity, currentView, color, corner)
        // An empty ColorDrawable background together with outside-touchable lets a tap outside the
        // bubble dismiss the popup.
        popup.setBackgroundDrawable(ColorDrawable())
        popup.isOutsideTouchable = true
        popup.showAsDropDown(
            currentView, currentView.pivotX.toInt(),
            currentView.y.toInt(), absoluteGravity
        )
        return popup
    }

    private fun createViewToolTip(context: Context, title: String, gravity: Int, currentView: View, color: Int, corner: Float): View {
        val textView = TextView(context).apply {
            text = title
            setPadding(
                context.resources.getDimension(R.dimen.dp5).toInt(),
                context.resources.getDimension(R.dimen.dp5).toInt(),
                context.resources.getDimension(R.dimen.dp5).toInt(),
                context.resources.getDimension(R.dimen.dp5).toInt()
            )
            // getDimension already returns pixels, so the size is given in PX units to avoid
            // scaling it a second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.sp12)
            )
            setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    this.gravity = Gravity.CENTER
                }

            val shape = GradientDrawable()
            shape.setColor(color)
            shape.cornerRadius = corner

            this.background = shape
        }
        val linearLayout = LinearLayout(context).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            orientation = LinearLayout.VERTICAL
        }

        val imageView = ImageView(context).apply {
            // The arrow is a dp5 square in the bubble's colour, added after the text, so the
            // vertical layout centres it under the bubble.
            this.setImageDrawable(ArrowDrawable(color, gravity))
            layoutParams =
                LinearLayout.LayoutParams(
                    context.resources.getDimension(R.dimen.dp5).toInt(),
                    context.resources.getDimension(R.dimen.dp5).toInt()
                ).apply {
                    this.gravity = Gravity.CENTER
                }
        }

        linearLayout.apply {
            addView(textView)
            addView(imageView)
            // Only horizontal padding is added; the top and bottom edges stay flush with the text
            // and the arrow.
            setPadding(
                context.resources.getDimension(R.dimen.dp5).toInt(),
                0,
                context.resources.getDimension(R.dimen.dp5).toInt(),
                0
            )
        }
        return linearLayout
    }
}
