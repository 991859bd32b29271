/*
 * Turns streams of touch events into four directional swipe callbacks that subclasses override.
 * onTouch records each point in listX and listY and hands the event to a GestureDetector. Its
 * listener classifies a fling by the dominant axis and then clears both lists.
 */
package vn.syrovel.giotmauvang.util

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetector
    private var flag: Boolean = false
    private var x: Float = 0.toFloat()
    private var y: Float = 0.toFloat()
    private var listX: MutableList<Float> = ArrayList()
    private var listY: MutableList<Float> = ArrayList()
    private var listEmpty: MutableList<Float> = ArrayList()

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        listX.add(event.x)
        listY.add(event.y)
        return gestureDetector.onTouchEvent(event)
    }

    open fun onSwipeRight() {
        //do nothing
    }

    open fun onSwipeLeft() {
        //do nothing
    }

    open fun onSwipeTop() {
        //do nothing
    }

    open fun onSwipeBottom() {
        //do nothing
    }


    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Claiming the down event lets the detector keep tracking the gesture, so onFling can fire
         * later.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                Log.d("run113424","runhter")
                // A null start event throws here and is caught, so the fling reports false.
                var x :Float = e1!!.x
                var y :Float = e1.y
                var diffY = e2.y - y
                var diffX = e2.x - x
                // The larger displacement picks the axis, and both it and that axis's velocity
                // must exceed 75; for example, diffX -120, diffY 30 and velocityX -400 call
                // onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a downward swipe.
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }
                // Runs after every fling that throws nothing, whether or not it counted as a
                // swipe.
                listX.clear()
                listY.clear()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }


    }

    companion object {
        /**
         * Distance is in pixels and velocity in pixels per second.
         */
        private val SWIPE_THRESHOLD = 75
        private val SWIPE_VELOCITY_THRESHOLD = 75
    }
}
