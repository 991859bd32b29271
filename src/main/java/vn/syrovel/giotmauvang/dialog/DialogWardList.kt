/*
 * Shows a full-screen dialog, anchored to the bottom, that lists wards in a RecyclerView, with a
 * search box that filters them by ward name. The constructor sets up the layout and window first,
 * then wires the list and buttons, then adds the search listeners. The nested adapter keeps the
 * full list and the subset on screen. Tapping a row passes the ward and its displayed position to
 * the callback given to setClickView, then dismisses the dialog.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Ward

class DialogWardList(context: Context, private val listWard: List<Ward>, private val title: String) :
    Dialog(context, R.style.Theme_Dialog) {
    /**
     * Created lazily on first use in initFunc, after the content view exists, and then shared by
     * every search listener.
     */
    private val adapter: WardAdapter by lazy { WardAdapter(context, listWard) }

    /**
     * Order matters: init must set the content view first, or the findViewById calls in initFunc
     * and searchPlace find no views.
     */
    init {
        init()
        initFunc()
        searchPlace()
    }

    private fun init() {
        setContentView(R.layout.dialog_place_list)
        setCanceledOnTouchOutside(false)
        val tvEdit = findViewById<TextView>(R.id.tvEdit)
        tvEdit.text = title
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogSlide)
    }

    private fun initFunc() {
        val rvPlace = findViewById<RecyclerView>(R.id.rvPlace)
        rvPlace.adapter = adapter
        findViewById<RecyclerView>(R.id.rvPlace).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPlace).setHasFixedSize(true)
        val tvCancel = findViewById<TextView>(R.id.tvCancelEdit)
        // Cancel and Save both only dismiss and never call the click callback, so a choice is
        // reported only by tapping a row.
        tvCancel.onClick { dismiss() }
        val tvSave = findViewById<TextView>(R.id.tvSaveEdit)
        tvSave.onClick { dismiss() }
    }

    private fun searchPlace() {
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Runs on every edit, deletions included, so clearing the box brings back the full
            // list.
            override fun afterTextChanged(s: Editable) {
                adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
            }
        })
        // Done re-applies the current text only when it is non-empty; returning false otherwise
        // leaves the key to default handling.
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && findViewById<EditText>(R.id.etSearch).text.isNotEmpty()) {
                adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
                return@setOnEditorActionListener true
            } else false
        }
        findViewById<ImageView>(R.id.ivSearch).onClick {
            adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
        }
    }

    /**
     * This initialiser runs after the init block, but the callback is only read from row click
     * handlers, which fire after construction; by default it does nothing.
     */
    private var clickView: ((Ward, Int) -> Unit) = { _, _ -> }

    fun setClickView(action: (Ward, Int) -> Unit) {
        clickView = action
    }

    inner class WardAdapter(private val mContext: Context?, private val listPlace: List<Ward>) :
        RecyclerView.Adapter<WardAdapter.WardHolder>() {
        /**
         * listW is what the RecyclerView shows, while listWFilter keeps every ward from listPlace
         * and is the source that each search scans.
         */
        internal var listW: MutableList<Ward> = mutableListOf()
        private var listWFilter: MutableList<Ward> = mutableListOf()

        init {
            listW.addAll(listPlace)
            listWFilter.addAll(listPlace)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = WardHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_place, parent, false)
        )

        override fun onBindViewHolder(holder: WardHolder, position: Int) {
            val item = listW[position]
            holder.bind(item, position)
            holder.itemView.setOnClickListener {
                // Reads listW at tap time using the position captured at bind, so the ward
                // reported matches the list currently shown.
                clickView(listW[position], position)
                dismiss()
            }
        }

        override fun getItemCount() = listW.size

        /**
         * Matching is case-insensitive with Locale.ROOT and checks wardName only, not type; for
         * example "an" keeps a ward named "Tân An" because "tân an" contains "an".
         */
        fun getFilter(textSearch: String) {
            // A new list is needed because after an empty search listW is the same object as
            // listWFilter, so adding to it would change the full list.
            listW = mutableListOf()
            if (textSearch.isEmpty()) {
                listW = listWFilter
            } else listWFilter.forEach {
                if (it.wardName.lowercase(Locale.ROOT).contains(textSearch.lowercase(Locale.ROOT))) {
                    listW.add(it)
                }
            }
            notifyDataSetChanged()
        }

        inner class WardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Saved once per holder from the inflated row, so even rows can restore it after a
             * recycled holder was painted for an odd row.
             */
            private val defaultBackground = itemView.background?.constantState

            fun bind(ward: Ward, position: Int) {
                // Rows are striped by displayed position: position 3 gets colorBackground, and if
                // that holder is reused for position 4 it gets a new copy of the default drawable.
                if (position % 2 != 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBackground))
                } else {
                    itemView.background = defaultBackground?.newDrawable()
                }
                itemView.findViewById<TextView>(R.id.tvPlace).text = ward.type + " " + ward.wardName
            }
        }
    }
}
