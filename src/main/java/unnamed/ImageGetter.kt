/*
 * Loads images referenced in HTML text without blocking the caller. Each non-null URL gets an
 * empty placeholder drawable at once. A background coroutine then fetches the bitmap with Picasso
 * and scales it to the display width minus 150 pixels, keeping the aspect ratio. It hands the
 * result to the placeholder and reassigns the TextView's text on the main thread so the view
 * redraws.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageGetter(val res: Resources, private val htmlTextView: TextView) : Html.ImageGetter {

    /**
     * A null URL yields null; otherwise the returned placeholder is only filled after this call
     * has returned.
     */
    override fun getDrawable(url: String?): Drawable? {
        if(url != null){

            val bitmapDrawablePlaceHolder = BitmapDrawablePlaceHolder(res, null)
            GlobalScope.launch(Dispatchers.IO) {
                // Failures while loading the image are ignored; the placeholder stays empty
                runCatching {
                    // Picasso's get() loads synchronously, which is why this block runs on the IO
                    // dispatcher.
                    val bitmap = Picasso.get().load(url).get()
                    val drawable = BitmapDrawable(res, bitmap)
                    // For a 1080-pixel-wide display this gives 930.
                    val width = screenWidth - 150
                    // Dividing by the width-to-height ratio keeps the proportions: a 400x200 image
                    // has ratio 2, so height is 930/2 = 465.
                    val height = (width / (drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat())).toInt()
                    drawable.setBounds(10, 20, width, height)

                    bitmapDrawablePlaceHolder.setDrawable(drawable)
                    // The placeholder needs the same bounds because the TextView sizes the image
                    // from the drawable it first received.
                    bitmapDrawablePlaceHolder.setBounds(10, 20, width, height)

                    // Re-setting the text forces the TextView to redraw with the loaded image
                    withContext(Dispatchers.Main){
                        htmlTextView.text = htmlTextView.text
                    }
                }
            }
            return bitmapDrawablePlaceHolder
        }
        return null
    }

    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    class BitmapDrawablePlaceHolder(res: Resources, bitmap: Bitmap?) :
        BitmapDrawable(res, bitmap) {

        private var drawable: Drawable? = null
        /**
         * Draws nothing until setDrawable has been called, since the inherited bitmap is null.
         */
        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        fun setDrawable(drawable: Drawable) {
            this.drawable = drawable
        }
    }
}
