/*
 * Extension functions that let a TextView act as a button with loading and icon states.
 * attachBaseView saves the view's text, gravity and colour into the file-level attachParams.
 * showProgress swaps in a spinning CircularProgressDrawable and disables the view, and
 * hideProgress restores the saved state and enables it again. Every text swap goes through
 * animateTextChange, which fades the text out, sets it, then fades it back in. attachParams is one
 * shared object, so attaching a second TextView overwrites the state saved for the first.
 */
package vn.syrovel.giotmauvang.custom.progress

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

var attachParams: AttachParams = AttachParams()

fun TextView.showProgress(view: View) {
    val progress = CircularProgressDrawable(this.context)
    progress.setStyle(CircularProgressDrawable.LARGE)
    progress.setColorSchemeColors(Color.WHITE)
    // The sum is truncated before doubling, so a radius of 11.5 and a stroke of 3.0 give 14 * 2 =
    // 28 pixels square.
    val wh = (progress.centerRadius + progress.strokeWidth).toInt() * 2
    progress.setBounds(0, 0, wh, wh)

    val span = object : DynamicDrawableSpan() {
        override fun getDrawable() = progress
    }

    progress.start()

    // The drawable animates by invalidating its callback, so the passed view is redrawn on each
    // frame. The cast throws if that view is not a TextView.
    progress.callback = (view as TextView).getCallBack()

    val spannableString = getSpannableString()
    // The span covers the single space from getSpannableString, so the spinner replaces the whole
    // text.
    spannableString.setSpan(
        span, spannableString.length - 1,
        spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    this.setTextWithAnimate(spannableString)
    this.isEnabled = false
}

fun TextView.setTextWithAnimate(newText: SpannableString?) {
    val newString = newText?.let { SpannableString(it) }
    this.animateTextChange(newString)
}

fun TextView.animateTextChange(newText: SpannableString?) {
    // Falls back to transparent when attachBaseView has not run, and then both fades stay
    // invisible.
    val selectedColor = attachParams.buttonTextColor ?: Color.TRANSPARENT
    val colorAlphaOutAnimator = ObjectAnimator.ofInt(
        this, "textColor", ColorUtils.setAlphaComponent(selectedColor, 0),
        selectedColor
    ).apply {
        duration = 200L
        setEvaluator(ArgbEvaluator())
        addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    // This animator runs first and fades the current text to transparent over 200 ms. Its end
    // listener sets newText and starts the fade back in, so a full swap takes about 400 ms.
    val colorAlphaInAnimator = ObjectAnimator.ofInt(
        this, "textColor",
        selectedColor, ColorUtils.setAlphaComponent(selectedColor, 0)
    ).apply {
        duration = 200L
        setEvaluator(ArgbEvaluator())
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                this@animateTextChange.text = newText
                colorAlphaOutAnimator.start()
            }

            override fun onAnimationCancel(animation: Animator) {
                this@animateTextChange.text = newText
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }
    colorAlphaInAnimator.start()
}

fun TextView.hideProgress() {
    // Passes null when no text was saved, which leaves the view empty after the fade.
    setTextWithAnimate(attachParams.buttonText?.let { getSpannableString(it) })
    gravity = attachParams.gravity
    attachParams.buttonTextColor?.apply {
        setTextColor(this)
    }
    isEnabled = true
}

fun TextView.getCallBack(): Drawable.Callback {
    return object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            this@getCallBack.invalidate()
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        }
    }
}

fun getSpannableString(): SpannableString {
    return SpannableString(" ")
}

fun getSpannableString(newText: String): SpannableString {
    return SpannableString(newText)
}


fun TextView.attachBaseView(){
    // Must run before showProgress or showDrawable, so that hideProgress has the original text,
    // gravity and colour to restore.
    attachParams.buttonText = this.text.toString()
    attachParams.gravity = this.gravity
    attachParams.buttonTextColor = this.currentTextColor
}

fun TextView.showDrawable(drawable: Drawable, text: String?) {
    val span = getDrawableSpannable(drawable, text)

    setupDrawableCallback(drawable)

    animateTextChange(span)
    if (drawable is Animatable) {
        drawable.start()
    }
}

fun getDrawableSpannable(drawable: Drawable, text: String?): SpannableString {
    val drawableSpan = DrawableSpan(drawable, useTextAlpha = true)
    // With text, the icon sits on the first of two leading spaces and the second space separates
    // it from the label. For example, "Save" gives "  Save" with the icon on index 0.
    val spannableString = SpannableString(if (text == null) " " else "  $text")
    spannableString.setSpan(drawableSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

private fun TextView.setupDrawableCallback(drawable: Drawable) {
    drawable.callback = object : Drawable.Callback {

        override fun invalidateDrawable(who: Drawable) {
            this@setupDrawableCallback.invalidate()
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {}

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {}

    }

    if (drawable is Animatable) {
        drawable.start()
    }
}

fun TextView.imageWithText(context: Context){
}
