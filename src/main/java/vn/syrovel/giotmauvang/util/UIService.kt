/*
 * Holds one shared UIService instance and a registered BaseActivity that the companion functions
 * use to run work on the UI thread, attach press feedback and debounced click handlers to views,
 * convert between dp and px, and show or hide the soft keyboard. register must be called first.
 * Until then, run, both action overloads and registerKeyBoard do nothing. The state lives in
 * instance, so each register call replaces the activity for every caller.
 */
package vn.syrovel.giotmauvang.util

import android.content.Context
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import vn.syrovel.giotmauvang.base.BaseActivity
import vn.syrovel.giotmauvang.base.KeyBoardListener

class UIService {
    /**
     * Set only through register. The setter is private, so other code can read it but not replace
     * it.
     */
    var activity: BaseActivity? = null
        private set
    private var heightKeyBoard = 0f

    companion object {
        fun register(activity: BaseActivity) {
            instance.activity = activity
            // Uses the activity just stored, so the !! inside convertDpToPx cannot fail here. At
            // density 2.0, 250 dp becomes 500 px.
            instance.heightKeyBoard = convertDpToPx(instance.activity, 250f)
        }

        fun run(runnable: Runnable) {
            // runOnUiThread runs the runnable at once when called on the main thread and posts it
            // otherwise. It is skipped silently when no activity is registered.
            instance.activity?.runOnUiThread(runnable)
        }

        @JvmStatic
        fun run(runnable: Runnable, duration: Long) {
            // The no-argument Handler binds to the looper of the thread that creates it. Creating
            // it inside the UI-thread runnable ties the delayed post to the main looper.
            run({ Handler().postDelayed(runnable, duration) })
        }

        @JvmStatic
        fun action(view: View, function: () -> Unit) {
            // Without a registered activity, no listeners are attached and the view keeps its
            // previous handlers.
            if (instance.activity == null) return
            view.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.alpha = 0.5f
                        // Returning false leaves the event unconsumed, so the click listener set
                        // below still receives the gesture.
                        return@setOnTouchListener false
                    }
                    MotionEvent.ACTION_UP -> {
                        view.alpha = 1f
                        return@setOnTouchListener false
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.alpha = 1f
                        return@setOnTouchListener true
                    }
                    else -> return@setOnTouchListener false
                }
            }
            // Ignore repeated clicks for 250 ms
            view.setOnClickListener {
                if (view.isEnabled) {
                    // The callback runs before the view is disabled. If it throws, the view stays
                    // enabled.
                    function()
                    view.isEnabled = false
                    Handler().postDelayed({ view.isEnabled = true }, 250)
                }
            }
        }


        @JvmStatic
        fun action(view: View, runnable: Runnable, viewList: ViewGroup) {
            // Same guard as the other overload: nothing is wired up until register has run.
            if (instance.activity == null) return
            view.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        viewList.visibility = View.VISIBLE
                    }

                    MotionEvent.ACTION_UP -> {
                        // INVISIBLE hides viewList but keeps its layout space, so the surrounding
                        // layout does not shift between press and release.
                        viewList.visibility = View.INVISIBLE
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        viewList.visibility = View.INVISIBLE
                    }
                }
                // Every event returns false so the click listener below still fires on release.
                false
            }

            view.setOnClickListener {
                if (view.isEnabled) {
                    // Goes through run, so the runnable executes on the UI thread of the
                    // registered activity.
                    run(runnable)
                    view.isEnabled = false
                    Handler().postDelayed({ view.isEnabled = true }, 250)
                }
            }
        }


        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Float): Float {
            // Throws if context is null. For example, 10 dp at density 3.0 gives 30 px.
            return dp * context!!.resources.displayMetrics.density
        }

        fun convertPxToDp(context: Context, px: Float): Float {
            return px / context.resources.displayMetrics.density
        }


        fun translate(view: View, duration: Int, location: Float) {
            // y sets the view's absolute top position within its parent, not an offset. duration
            // is in milliseconds.
            view.animate().y(location).setDuration(duration.toLong()).start()
        }

        fun showKeyBoard(mContext: Context, e: View) {
            // Focus is requested first because the input method shows only for the focused view.
            e.requestFocus()
            val imgr = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imgr.showSoftInput(e, InputMethodManager.SHOW_IMPLICIT)
        }

        fun hideKeyBoard(mContext: Context, e: View) {
            e.clearFocus()
            val iMgr = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the view's window token, so the view must be attached to a window for the
            // keyboard to close.
            iMgr.hideSoftInputFromWindow(e.windowToken, 0)
        }

        fun registerKeyBoard(listener: KeyBoardListener) {
            instance.activity?.setKeyBoardListener(listener)
        }

        /**
         * A public var, so assigning it swaps all shared state at once.
         */
        var instance: UIService = UIService()
    }
}
