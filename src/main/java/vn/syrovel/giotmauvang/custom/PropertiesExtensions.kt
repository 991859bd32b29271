/*
 * Extension helpers for Android views: visibility and enabled toggles, edit-text tweaks, a tap
 * handler, Coil image loading, a RecyclerView position query and selected or unselected
 * MaterialButton styling. The functions share no state, and each works only on its receiver and
 * its resources. The tap handler pairs a fresh GestureDetector with GestureListener, so an action
 * fires from the touch stream rather than from a click listener. The image loaders build a Coil
 * request whose target writes drawables into the view's background, not into an ImageView source.
 */
package vn.syrovel.giotmauvang.custom

import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.LoadRequestBuilder
import coil.size.ViewSizeResolver
import coil.target.Target
import coil.transform.RoundedCornersTransformation
import com.google.android.material.button.MaterialButton
import vn.syrovel.giotmauvang.R

/**
 * Assigns only when the state actually differs; gone and invisible follow the same pattern.
 */
fun View.visible() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

fun View.gone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

fun View.invisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

fun View.disable() {
    isEnabled = false
}

fun View.enable() {
    isEnabled = true
}

fun TextView.visible(error: String) {
    this.visibility = View.VISIBLE
    this.text = error
}

fun EditText.requestError() {
    requestFocus()
}

/**
 * Clears the whole background drawable, so any styled background is dropped too.
 */
fun EditText.normalStatus() {
    background = null
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.isInvisible(): Boolean {
    return visibility == View.GONE || visibility == View.INVISIBLE

}

fun EditText.limitLength(maxLength: Int) {
    // Replaces the whole filter array, so any input filters set earlier are discarded.
    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
}

fun View.onClick(unit: () -> Unit) {
    // A new detector is made on every call, and the listener set below replaces any touch listener
    // the view already had.
    val gestureListener = GestureDetector(context, GestureListener())

    if (this is Button) {
        this.setOnTouchListener { v, event ->
            if (gestureListener.onTouchEvent(event)) {
                unit()
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // such as its pressed state, still runs alongside the action.
            return@setOnTouchListener false
        }
    } else {
        // Non-button views are dimmed while pressed as touch feedback
        this.setOnTouchListener { v, event ->
            if (gestureListener.onTouchEvent(event)) {
                // Reached on the up event of a single tap, before the alpha reset below, because
                // GestureListener reports only onSingleTapUp as handled.
                unit()
            }
            when (event.action) {
                // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener; a
                // tap dims the view to 0.5 on down and restores 1.0 on up.
                MotionEvent.ACTION_DOWN -> {
                    this.alpha = 0.5f
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    this.alpha = 1.0f
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_CANCEL -> {
                    this.alpha = 1.0f
                    return@setOnTouchListener true
                }

                else -> {
                    return@setOnTouchListener false
                }
            }
        }
    }
}

/**
 * Both functions would compile to a static onClick(View, Function0) in the same file class, so the
 * JVM name keeps the signatures apart.
 */
@JvmName("onClickView")
fun onClick(view: View, action: () -> Unit) = view.onClick(action)

/**
 * Reports only a single tap as handled, so onClick's action runs once per tap.
 */
class GestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent) = true
}

fun View.loadImage(url: String?, drawable: Drawable? = null) {
    // The target writes every state into the background, the same dp10 radius is used on all four
    // corners, and the decode size comes from the view's measured size.
    Coil.imageLoader(context)
        .execute(
            LoadRequestBuilder(context)
                .data(url)
                .target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                        // The one drawable argument is both placeholder and error image; when it
                        // is null, the background becomes null on start and on failure.
                        background = placeholder
                    }
                    override fun onError(error: Drawable?) {
                        background = error
                    }

                    override fun onSuccess(result: Drawable) {
                        background = result
                    }

                })
                .placeholder(drawable)
                .error(drawable)
                .crossfade(true)
                .transformations(
                    RoundedCornersTransformation(
                        context.resources.getDimension(R.dimen.dp10),
                        context.resources.getDimension(R.dimen.dp10),
                        context.resources.getDimension(R.dimen.dp10),
                        context.resources.getDimension(R.dimen.dp10)
                    )
                )
                .size(ViewSizeResolver(this@loadImage))
                .build()
        )
}

fun View.loadImageNormal(url: String?, drawable: Drawable? = null) {
    Coil.imageLoader(context)
        .execute(
            LoadRequestBuilder(context)
                .data(url)
                .target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                        background = placeholder
                    }
                    override fun onError(error: Drawable?) {
                        background = error
                    }

                    override fun onSuccess(result: Drawable) {
                        background = result
                    }
                })
                .placeholder(drawable)
                .error(drawable)
                .crossfade(true)
                .size(ViewSizeResolver(this@loadImageNormal))
                .build()
        )
}

fun ImageView.loadImageLeftBorder(url: String?, drawable: Drawable? = null) {
    Coil.imageLoader(context)
        .execute(
            LoadRequestBuilder(context)
                .data(url)
                .target(object : Target {
                    // Only success changes the background; start and error do nothing, so the
                    // placeholder and error drawables passed to the builder never reach the view.
                    override fun onSuccess(result: Drawable) {
                        background = result
                    }

                    override fun onError(error: Drawable?) {
                    }

                    override fun onStart(placeholder: Drawable?) {
                    }
                })
                .placeholder(drawable)
                .error(drawable)
                .crossfade(true)
                .transformations(
                    RoundedCornersTransformation(
                        context.resources.getDimension(R.dimen.dp10),
                        context.resources.getDimension(R.dimen.dp10),
                        context.resources.getDimension(R.dimen.dp10),
                        context.resources.getDimension(R.dimen.dp10)
                    )
                )
                .size(ViewSizeResolver(this@loadImageLeftBorder))
                .build()
        )
}

fun RecyclerView.getCurrentPosition(): Int {
    // Throws if no layout manager is set or it is not a LinearLayoutManager; with no visible items
    // the result is RecyclerView.NO_POSITION (-1).
    val layoutManager = this.layoutManager as LinearLayoutManager?
    return layoutManager!!.findFirstVisibleItemPosition()
}

fun MaterialButton.toUnSelectButton() {
    this.setTextColor(ContextCompat.getColor(context, R.color.colorGray))
    this.backgroundTintList = ContextCompat.getColorStateList(context, R.color.color_state_button)
    this.strokeColor = ContextCompat.getColorStateList(context, R.color.color_state_button_stroke)
    // getDimension returns pixels, and dividing by density turns that back into dp units used as a
    // pixel width: 3.0 px at density 3.0 gives strokeWidth 1.
    this.strokeWidth = (resources.getDimension(R.dimen.dp1) / resources.displayMetrics.density).toInt()
}
fun MaterialButton.toSelectButton() {

    this.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
    this.backgroundTintList = ContextCompat.getColorStateList(context, R.color.color_state_button_blue)
    this.strokeColor = null
    this.strokeWidth = 0
}
