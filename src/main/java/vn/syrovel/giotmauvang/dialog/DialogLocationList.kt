/*
 * Bottom-anchored full-screen dialog that lists cities under a given title, lets the user narrow
 * them by name and reports the tapped city. The constructor sets up the layout, binds the lazily
 * created adapter to the RecyclerView and wires the search field. Each edit, an IME Done action or
 * the search icon's onClick block passes the field's text to the adapter's getFilter, which
 * rebuilds the shown list. Tapping a row calls the setClickView callback with that city, then
 * dismisses; the cancel and save onClick blocks only dismiss.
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
import android.view.WindowManager.LayoutParams
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.City

class DialogLocationList(context: Context, private val listCity: List<City>, private val title: String)
    : Dialog(context,R.style.Theme_Dialog) {

    /**
     * No-op until setClickView is called; it is read at tap time.
     */
    private var clickView: (City, Int) -> Unit = {_,_ -> }

    fun setClickView(action: (City, Int) -> Unit) {
        clickView = action
    }

    // Declared before the init block, which already uses the adapter
    private val adapter: LocationAdapter by lazy {
        LocationAdapter(context, listCity)
    }

    init {
        init()
        initFunc()
        searchPlace()
    }

    private fun init () {
        setContentView(R.layout.dialog_place_list)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvEdit).text = title

        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogSlide)
    }


    private fun initFunc () {
        findViewById<RecyclerView>(R.id.rvPlace).apply {
            adapter = this@DialogLocationList.adapter }
        findViewById<RecyclerView>(R.id.rvPlace).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPlace).setHasFixedSize(true)
        findViewById<TextView>(R.id.tvCancelEdit).onClick {
            dismiss()
        }

        findViewById<TextView>(R.id.tvSaveEdit).onClick {
            dismiss()
        }
    }

    /**
     * listC holds the rows on screen and listCFilter keeps every city given at construction;
     * getFilter refills listC from listCFilter.
     */
    inner class LocationAdapter constructor(private val mContext: Context, private var listPlace: List<City>) : RecyclerView.Adapter<LocationAdapter.LocationHolder>() {
        var listC: MutableList<City> = mutableListOf()
        private var listCFilter: MutableList<City> = mutableListOf()

        init {
            listC.addAll(listPlace)
            listCFilter.addAll(listPlace)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_place, parent, false)
            return LocationHolder(view)
        }

        override fun getItemCount(): Int {
            return listC.size
        }

        /**
         * The position passed to the callback is the index in the filtered list, not in listCity.
         */
        override fun onBindViewHolder(holder: LocationHolder, position: Int) {
            holder.bind(listC[position], position)
            holder.itemView.setOnClickListener {
                clickView(listC[position], position)
                dismiss()
            }
        }

        inner class LocationHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
            // The row's background from the layout, used again for even positions.
            private val defaultBackground = itemView.background?.constantState

            fun bind(city: City, position: Int) {
                // Odd rows get colorBackground, and even rows are reset to a fresh copy of the
                // layout's background, because a recycled holder may have been an odd row before.
                // For example, a holder bound at position 3 and then at 4 ends up with the default
                // background again.
                if (position % 2 != 0)
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBackground))
                else
                    itemView.background = defaultBackground?.newDrawable()
                itemView.findViewById<TextView>(R.id.tvPlace).text = city.type + " " + city.cityName
            }
        }

        /**
         * Matches on cityName only, as a case-insensitive substring: searching "nan" keeps "Da
         * Nang" because "da nang" contains "nan". An empty search makes listC the same object as
         * listCFilter, so any in-place change to listC before the next non-empty search would also
         * alter the full list.
         */
        fun getFilter(textSearch: String) {
            listC = mutableListOf()
            if (textSearch.isEmpty()) {
                listC = listCFilter
            } else {
                listCFilter.forEach {
                    if (it.cityName.lowercase().contains(textSearch.lowercase())) {
                        listC.add(it)
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

    private fun searchPlace() {
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val s = findViewById<EditText>(R.id.etSearch)
                adapter.getFilter(s.text.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })

        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done with empty text returns false, which leaves the action to default handling;
                // text changes already reset the list when the field is cleared.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val s = findViewById<EditText>(R.id.etSearch)
                    if (s.text.isNotEmpty()) {
                        adapter.getFilter(s.text.toString())
                        return true
                    }
                }
                return false
            }
        })

        findViewById<ImageView>(R.id.ivSearch).onClick {
            val s = findViewById<EditText>(R.id.etSearch)
            adapter.getFilter(s.text.toString())
        }
    }
}
