/*
 * Shows a full-screen dialog that slides up from the bottom with a fixed list of strings and no
 * search. Tapping a row passes its text and index to the callback set by setClickView, then closes
 * the dialog, and the cancel text simply closes it. The adapter is created lazily when initFunc
 * attaches it to the RecyclerView.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick

class DialogLanguage(context: Context, private val listLanguage: List<String>, private val title: String) : Dialog(context, R.style.Theme_Dialog) {
    /**
     * The default does nothing, so a tap before setClickView is called only closes the dialog.
     */
    private var clickView: (String, Int) -> Unit = { _, _ -> }

    fun setClickView(action: (String, Int) -> Unit) {
        clickView = action
    }

    private val adapter by lazy { LanguageAdapter(context, listLanguage) }

    /**
     * init() must run first, because it sets the layout that the RecyclerView lookups in initFunc
     * read.
     */
    init {
        init()
        initFunc()
    }

    private fun init() {
        setContentView(R.layout.dialog_language_item)
        setCanceledOnTouchOutside(false)
        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogSlide)
        }
        findViewById<TextView>(R.id.tvCancel).onClick {
            dismiss()
        }
    }

    private fun initFunc() {
        findViewById<RecyclerView>(R.id.rvPlace).adapter = adapter
        findViewById<RecyclerView>(R.id.rvPlace).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPlace).setHasFixedSize(true)
    }

    inner class LanguageAdapter(private val mContext: Context?, var listLanguage: List<String>) : RecyclerView.Adapter<LanguageAdapter.LanguageHolder>() {
        inner class LanguageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The row's starting background is saved so that recycled holders can restore it on
             * even positions.
             */
            private val defaultBackground = itemView.background?.constantState
            fun bind(language: String, position: Int) {
                // Odd positions are painted with colorBackground and even ones are reset, so rows
                // alternate in color even when holders are reused.
                if (position % 2 != 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBackground))
                } else {
                    itemView.background = defaultBackground?.newDrawable()
                }
                itemView.findViewById<TextView>(R.id.tvPlace).text = language
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder {
            return LanguageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_place, parent, false))
        }

        override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
            holder.bind(listLanguage[position], position)
            // With no filtering, the position is the item's index in the list given to the dialog.
            holder.itemView.onClick {
                clickView.invoke(listLanguage[position], position)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return listLanguage.size
        }

    }
}
