/*
 * Builds a screen header from layout_header, with a title, a back icon, a right icon and a third
 * icon, each tied to a replaceable click callback. The constructor inflates the layout first,
 * because initData and initControls look up its child views. It then reads the attributes, fills
 * the views, and wires the icons through action. action dims an icon while it is pressed and
 * briefly disables it after each click so that quick repeat taps run the callback once. The header
 * also grows by the status bar height so that it can sit underneath it.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.syrovel.giotmauvang.App
import vn.syrovel.giotmauvang.R

class SyrovelHeader: RelativeLayout {

    private var background_color = R.color.colorBlueHeader
    private var isShadow = true
    private var title: String? = null
    private var icRight: Drawable? = null
    private var icLeft: Drawable? = null
    private var icThird: Drawable? = null

    private var step: String? = null
    private var skip: String? = null
    private var hasBack: Boolean = false
    /**
     * The click wiring reads these properties at click time, so callbacks assigned after
     * construction take effect.
     */
    var backClick: () -> Unit = {}
    private var rightClick: () -> Unit = {}
    var thirdClick: () -> Unit = {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_header, this, true)
        initAttrs(attrs, context)
        initData()
        initControls()
    }

    private fun initAttrs(attrs: AttributeSet, mContext: Context) {
        val t = mContext.obtainStyledAttributes(attrs, R.styleable.SyrovelHeader)
        // The indices are positions in R.styleable.SyrovelHeader and must match its attribute
        // order.
        title = t.getString(8)
        step = t.getString(7)
        skip = t.getString(6)
        hasBack = t.getBoolean(0, false)
        icLeft = t.getDrawable(1)
        icRight = t.getDrawable(2)
        icThird = t.getDrawable(3)

        background_color = t.getResourceId(5, R.color.colorBlueHeader)
        isShadow = t.getBoolean(4, true)

        t.recycle()
    }

    private fun initData() {
        val titleTextView = findViewById<TextView>(R.id.tvTitle)
        titleTextView.text = title ?: ""


        val back = findViewById<ImageView>(R.id.ivBack)
        // INVISIBLE keeps the back icon's space in the layout, so the title position does not
        // shift when it is hidden.
        back.visibility = if (this.hasBack) View.VISIBLE else View.INVISIBLE

        if (icLeft != null) {
            findViewById<ImageView>(R.id.ivBack).setImageDrawable(icLeft)
        }
        if (icRight != null) {
            findViewById<ImageView>(R.id.ivRight).setImageDrawable(icRight)
        }
        if (icThird != null) {
            findViewById<ImageView>(R.id.ivThird).setImageDrawable(icThird)
        }

        // Extend the header below the status bar
        val params = findViewById<RelativeLayout>(R.id.rlHeader).layoutParams
        // Adds the status bar height to the layout height, for example 56 + 24 = 80 px. This only
        // enlarges the header when the layout gives it a fixed pixel height rather than a match or
        // wrap constant.
        params.height = findViewById<RelativeLayout>(R.id.rlHeader).layoutParams.height + App.statusBarHeight
        findViewById<RelativeLayout>(R.id.rlHeader).layoutParams = params

        // The custom color is applied only when isShadow is false. Otherwise the layout's own
        // background stays.
        if (!isShadow) findViewById<RelativeLayout>(R.id.rlHeader).setBackgroundColor(ContextCompat.getColor(context, background_color))
    }

    private fun initControls() {
        // Each lambda calls the current property value rather than a copy captured here, which is
        // why the later setters still work.
        action(findViewById<ImageView>(R.id.ivBack), Runnable { backClick() } )
        action(findViewById<ImageView>(R.id.ivRight), Runnable { rightClick() } )
        action(findViewById<ImageView>(R.id.ivThird), Runnable { thirdClick() } )
    }

    fun setTitle(t: String?) {
        title = t

        findViewById<TextView>(R.id.tvTitle).text = t
    }

    fun setIcRight(icon: Drawable?) {
        findViewById<ImageView>(R.id.ivRight).setImageDrawable(icon)
    }

    /**
     * Returns the header itself so that calls can be chained.
     */
    fun setBackClick(back: () -> Unit): SyrovelHeader {
        backClick = back
        return this
    }

    // Same as setBackClick, for the callers that name it so.
    fun setBackClick_2(back: () -> Unit) = setBackClick(back)

    fun setRightClick(right: () -> Unit) {
        rightClick = right
    }

    fun action(button: View, action: Runnable) {
        // Dim the view while pressed
        button.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    button.alpha = 0.5f
                }

                MotionEvent.ACTION_UP -> {
                    button.alpha = 1f
                }

                MotionEvent.ACTION_CANCEL -> {
                    button.alpha = 1f
                }
            }
            // Returning false leaves the event unconsumed, so the click listener below still fires
            // after the alpha changes.
            false
        }

        // Ignore repeated clicks for a short moment
        button.setOnClickListener {
            if (button.isEnabled) {
                action.run()
                // The callback runs first, then the view stays disabled for 250 ms. A second tap
                // within that window is dropped by the isEnabled check.
                button.isEnabled = false

                // Handler() binds to the looper of the calling thread, which for a click listener
                // is the main thread.
                val handler = Handler()
                handler.postDelayed({ button.isEnabled = true },250)
            }
        }
    }

    fun hideRightIcon() {
        val ic = findViewById<ImageView>(R.id.ivRight)
        ic.gone()
    }

    fun showRightIcon() {
        // icRight is only ever set from the XML attribute. setIcRight does not change it, so the
        // icon is shown again only when the attribute supplied one.
        if (icRight != null) {
            val ic = findViewById<ImageView>(R.id.ivRight)
            ic.visible()
        }
    }

    fun setIconRightTint() {
        val ic = findViewById<ImageView>(R.id.ivRight)
        ic.setColorFilter(ContextCompat.getColor(context, R.color.colorWhite))
    }

    fun hasBack(ha: Boolean) {
        findViewById<ImageView>(R.id.ivBack).visibility = if (ha) View.VISIBLE else View.INVISIBLE
    }
}
