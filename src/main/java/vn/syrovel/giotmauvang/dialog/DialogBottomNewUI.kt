/*
 * A bottom-anchored, full-screen dialog that shows a radio group of search types, pre-checks one
 * of them from `type`, and reports the user's pick once. Construction inflates the layout and
 * wires the views. Changing the checked radio maps the button to a 1-based index, passes the
 * matching `stringList` entry and that index to the callback set by `setClickView`, then
 * dismisses.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.KeyBoardListener
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.util.LogCat

class DialogBottomNewUI(context: Context, private val stringList: List<String>, private val title: String, type: Int) :
    Dialog(context, R.style.Theme_Dialog), KeyBoardListener {
    /**
     * Stays -1 until the user changes the radio group; afterwards it holds the 1-based index of
     * the chosen option.
     */
    var selected = -1
    private val type = type

    init {
        init()
        initView()
    }

    private fun init() {
        setContentView(R.layout.layout_dialog_bottom_new_ui)
        setCanceledOnTouchOutside(false)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        window?.setWindowAnimations(R.style.Theme_Dialog_Animation);
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitleSearchType).text = title
        findViewById<ImageView>(R.id.btnClose).onClick {
            dismiss()
        }
        // The pre-check happens before the change listener is attached, so checking the initial
        // button does not fire the callback or dismiss the dialog. `type` is 1-based: type 2
        // checks child index 1.
        findViewById<RadioGroup>(R.id.rgSearchType).clearCheck()
        (findViewById<RadioGroup>(R.id.rgSearchType).getChildAt(type - 1) as RadioButton).isChecked =
            true
        findViewById<RadioGroup>(R.id.rgSearchType).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbPhone -> selected = 1
                R.id.rbID -> selected = 2
                R.id.rbDoB -> selected = 3
                else -> selected = 4
            }
            // The index is 1-based, so `rbDoB` gives selected 3 and reads `stringList[2]`. Any
            // other button gives 4, which needs at least four strings in the list.
            clickView(stringList[selected - 1], selected)
            dismiss()
        }
    }

    /**
     * The default does nothing. The listener reads this property at click time, so a callback set
     * after construction still takes effect.
     */
    private var clickView: (String, Int) -> Unit = { _, _, -> }

    fun setClickView(action: (String, Int) -> Unit) {
        clickView = action
    }

    /**
     * By default this returns true for any non-empty string.
     */
    var getItem: (String) -> Boolean = { item -> item.isNotEmpty() }

    override fun onBackPressed() {
        LogCat.d("onBackPressed")
        super.onBackPressed()
    }

    override fun onUp() {
    }

    /**
     * `onUp` is left empty, while `onDown` closes the dialog.
     */
    override fun onDown() {
        dismiss()
    }
}
