/*
 * Shows a list of strings in a full-screen dialog and reports which one the user taps. The
 * constructor inflates the layout, attaches a RecyclerView adapter over the list and wires the
 * close button. The caller registers a callback through setClickView, which the adapter calls with
 * the tapped string and its index before dismissing the dialog.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick

class DialogList(context: Context, private val stringList: List<String>) : Dialog(context, R.style.Theme_Dialog_Member) {

    /**
     * Starts as a no-op, so a tap before setClickView is called only dismisses the dialog; it is
     * read when a row is tapped, so it may be set after construction.
     */
    private var clickView: (String, Int) -> Unit = {_,_ -> }

    fun setClickView(action: (String, Int) -> Unit) {
        clickView = action
    }

    /**
     * The order matters: setContentView in init must run before addData and clickView, which look
     * up views in that layout. The bare clickView() call resolves to the private function, not to
     * the two-argument callback property.
     */
    init {
        init()
        addData()
        clickView()
    }

    private fun init () {
        setContentView(R.layout.dialog_show_list)
        setCanceledOnTouchOutside(false)

        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        window?.setWindowAnimations(R.style.Theme_Dialog_Animation)
    }

    private fun clickView () {
        val btnHome = findViewById<Button>(R.id.btnProfile)
        btnHome.setOnClickListener {
            dismiss()
        }
    }

    private fun addData () {
        val mAdapter = ListDialogAdapter(stringList, context)
        val mlayoutmanager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvList).layoutManager
        findViewById<RecyclerView>(R.id.rvList).layoutManager = mlayoutmanager
        findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter

    }

    inner class ListDialogAdapter(private val arrString: List<String>, private val mContext: Context)
        : RecyclerView.Adapter<ListDialogViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDialogViewHolder {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_sheet,parent,false)
            return ListDialogViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return arrString.size
        }

        override fun onBindViewHolder(holder: ListDialogViewHolder, position: Int) {
            // Resets to white first because rows are recycled and may still carry a border from an
            // earlier position; the first and last checks then override it, and with a single item
            // the bottom border wins because it is applied last.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.colorWhite))
            if (position == 0) {
                holder.itemView.setBackgroundResource(R.drawable.bg_bordertop)
            }
            if (position == arrString.size - 1) {
                holder.itemView.setBackgroundResource(R.drawable.bg_borderbottom)
            }
            holder.vItem.visibility = if (position == arrString.size - 1) View.GONE else View.VISIBLE
            holder.tvItem.text = arrString[position]
            holder.itemView.onClick {
                clickView(arrString[position], position)
                dismiss()
            }
        }
    }

    inner class ListDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvItem: TextView = itemView.findViewById(R.id.tvItem)
        var vItem: View = itemView.findViewById(R.id.vItem)

    }
}
