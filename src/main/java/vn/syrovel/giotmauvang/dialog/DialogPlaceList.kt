/*
 * A full-screen dialog that slides up from the bottom and lists donation places from a list of
 * Events. Searching narrows the list by the place name in the current language. Tapping a row
 * passes that event and its position to a callback, then closes the dialog. The constructor sets
 * up the layout first, then the list and buttons, then the search listeners. Its inner adapter
 * keeps the full list and shows a filtered copy.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.dialog_place_list.*
import kotlinx.android.synthetic.main.item_place.view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Events
import java.util.Locale

class DialogPlaceList(context: Context, private val listPlace: MutableList<Events>) :
    Dialog(context, R.style.Theme_Dialog) {

    /**
     * Read once at construction; it picks donatePlace or donatePlace_EN for both display and
     * search.
     */
    private var isVietnamese = LocaleHelper.isVietnamese(context)

    /**
     * The default does nothing, so tapping a row before setClickView is called only dismisses the
     * dialog.
     */
    private var clickView: (event: Events, position: Int) -> Unit = { _, _ -> }

    fun setClickView(action: (event: Events, position: Int) -> Unit) {
        clickView = action
    }
    /**
     * Built on first access in initFunc, when the adapter copies listPlace into its own lists.
     */
    val adapter by lazy { PlaceAdapter(context, listPlace) }

    /**
     * init must run first because initFunc and searchPlace use synthetic views that exist only
     * after setContentView.
     */
    init {
        init()
        initFunc()
        searchPlace()
    }

    private fun init() {
        setContentView(R.layout.dialog_place_list)
        setCanceledOnTouchOutside(false)

        // window can be null, hence the safe call; the dialog fills the screen, sits at the bottom
        // and uses the slide animation.
        window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogSlide)
        }
    }

    private fun initFunc() {
        rvPlace.run {
            adapter = this@DialogPlaceList.adapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
        }

        tvCancelEdit.onClick {
            dismiss()
        }

        // Save only dismisses; a selection is passed on only through a row tap.
        tvSaveEdit.onClick {
            dismiss()
        }
    }

    private fun searchPlace() {
        // Filters on every edit, so clearing the field brings back the full list.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.getFilter(etSearch.text.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Done with non-empty text filters and consumes the action; empty text or any other action
        // returns false so default handling runs.
        etSearch.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (etSearch.length() > 0) {
                    adapter.getFilter(etSearch.text.toString())
                    return@setOnEditorActionListener true
                }
            }

            return@setOnEditorActionListener false
        }

        ivSearch.onClick {
            adapter.getFilter(etSearch.text.toString())
        }
    }

    inner class PlaceAdapter(private val mContext: Context?, private var listPlace: MutableList<Events>) : RecyclerView.Adapter<PlaceAdapter.PlaceHolder>() {

        /**
         * listE is what the RecyclerView shows; listEFilter keeps the full list that every search
         * starts from.
         */
        internal var listE: MutableList<Events> = ArrayList()
        private var listEFilter: MutableList<Events> = ArrayList()

        init {
            listE.addAll(listPlace)
            listEFilter.addAll(listPlace)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_place, parent, false)
            return PlaceHolder(view)
        }

        override fun getItemCount(): Int {
            return listE.size
        }

        override fun onBindViewHolder(holder: PlaceHolder, position: Int) {
            holder.bind(listE[position], position)
            // The listener is set again on each bind and uses the position given at that bind.
            holder.itemView.onClick {
                clickView(listE[position], position)
                dismiss()
            }
        }

        /**
         * Case-insensitive substring match; in English mode "HOSPITAL" matches "City Hospital".
         * Empty text points listE at listEFilter itself.
         */
        fun getFilter(textSearch: String) {
            listE = ArrayList()

            if (textSearch.isEmpty()) {
                listE = listEFilter
            } else {
                for (event in listEFilter) {
                    if ((if (isVietnamese) event.donatePlace else event.donatePlace_EN).lowercase(Locale.ROOT).contains(textSearch.lowercase(Locale.ROOT))) {
                        listE.add(event)
                    }
                }
            }

            notifyDataSetChanged()
        }

        inner class PlaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Saved once when the holder is created, so even rows can get their original
             * background back after a recycled odd row was painted.
             */
            private val defaultBackground = itemView.background?.constantState

            fun bind(events: Events, position: Int) {
                // Odd positions (1, 3, …) get the colorBackground stripe; even ones restore the
                // default.
                if (position % 2 != 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBackground))
                } else {
                    itemView.background = defaultBackground?.newDrawable()
                }

                itemView.tvPlace.text = if (isVietnamese) events.donatePlace else events.donatePlace_EN
            }
        }
    }
}
