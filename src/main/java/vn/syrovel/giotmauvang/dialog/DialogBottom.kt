/*
 * Shows a full-screen, bottom-anchored dialog that lists strings in a RecyclerView. Tapping a row
 * passes its text and index to the clickView action and closes the dialog. Construction runs
 * window setup, then the title and buttons, then the adapter, so every view lookup comes after
 * setContentView. The adapter reads clickView at tap time, so an action set after construction
 * still takes effect.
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
import vn.syrovel.giotmauvang.base.KeyBoardListener
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.util.LogCat

class DialogBottom(
    context: Context,
    private val stringList: List<String>,
    private val title : String
) : Dialog(context, R.style.Theme_Dialog),
    KeyBoardListener {
    /**
     * Starts as a no-op, so taps before setClickView only close the dialog.
     */
    private var clickView: (String, Int) -> Unit = {_, _ ->}

    fun setClickView(action: (String, Int) -> Unit) {
        clickView = action
    }
    var selected: Int = -1
    var getItem: (item: String) -> Boolean = { item -> item.isNotEmpty() }

    /**
     * The order is required: initView and addData use findViewById, which needs the content view
     * set in init.
     */
    init {
        init()
        initView()
        addData()
    }

    private fun init() {
        setContentView(R.layout.layout_dialog_bottom_picker)
        setCanceledOnTouchOutside(false)
        // Filling the whole window with bottom gravity lets the layout place the sheet at the
        // bottom of the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        window?.setWindowAnimations(R.style.Theme_Dialog_Animation)
    }

    private fun initView() {
        val tvEdit = findViewById<TextView>(R.id.tvEdit)
        tvEdit.text = title

        val tvCancelEdit = findViewById<TextView>(R.id.tvCancelEdit)
        onClick(tvCancelEdit) {
            dismiss()
        }

        val tvSaveEdit = findViewById<TextView>(R.id.tvSaveEdit)
        // Save, like Cancel, only dismisses; the selection reaches the caller only through row
        // taps.
        onClick(tvSaveEdit) {
            dismiss()
        }
    }

    override fun onBackPressed() {
        LogCat.d("onBackPressed")
        super.onBackPressed()
    }

    override fun onDown() {
        dismiss()
    }

    override fun onUp() {
    }

    private fun addData() {
        val mAdapter = ListDialogAdapter(stringList, context)
        val lManager = LinearLayoutManager(context)
        lManager.orientation = LinearLayoutManager.VERTICAL
        val rvListRandom = findViewById<RecyclerView>(R.id.rvListRandom)
        rvListRandom.layoutManager = lManager
        // This looks up the same id again, so it is the same RecyclerView that got the layout
        // manager above.
        val rvListRandom1 = findViewById<RecyclerView>(R.id.rvListRandom)
        rvListRandom1.adapter = mAdapter
    }

    /**
     * An inner class, so rows can call the dialog's clickView and dismiss.
     */
    inner class ListDialogAdapter(val arrString: List<String>, private val mContext: Context?) :
        RecyclerView.Adapter<ListDialogViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDialogViewHolder {
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_sheet, parent, false)
            return ListDialogViewHolder(view)
        }

        override fun onBindViewHolder(holder: ListDialogViewHolder, position: Int) {
            val itemView = holder.itemView
            // Text colour and a white background are set on every bind because holders are
            // recycled. Without this, a reused first or last row would keep its border background.
            holder.tvItem.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorBlueMain))
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
            if (position == 0) {
                holder.itemView.setBackgroundResource(R.drawable.bg_bordertop)
            }
            // For a one-item list, position 0 is also the last, so the bottom border replaces the
            // top one and the divider is hidden.
            if (position == arrString.size - 1) {
                holder.itemView.setBackgroundResource(R.drawable.bg_borderbottom)
            }
            // The divider is hidden under the last item.
            holder.vItem.visibility = if (position == arrString.size - 1) View.GONE else View.VISIBLE
            holder.tvItem.text = arrString[position]
            // The listener is set again on each bind, so it captures the position this row
            // currently shows.
            onClick(itemView) {
                clickView(arrString[position], position)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return arrString.size
        }

    }

    inner class ListDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvItem: TextView = itemView.findViewById(R.id.tvItem)
        var vItem: View = itemView.findViewById(R.id.vItem)
    }
}
