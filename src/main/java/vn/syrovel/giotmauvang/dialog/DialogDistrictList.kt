/*
 * A full-screen bottom dialog that lists districts in a `RecyclerView`, with a search box that
 * narrows the list by case-insensitive substring match on the district name. Every text change,
 * the IME Done key and the search icon all call the adapter's `getFilter`. That method rebuilds
 * the displayed list from the full list it keeps and then redraws. Tapping a row passes the
 * `District` and its position in the current list to the `setClickView` callback and dismisses the
 * dialog. The cancel and save buttons both only dismiss.
 */
package vn.syrovel.giotmauvang.dialog

import android.annotation.SuppressLint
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.District

@SuppressLint("SetTextI18n")
class DialogDistrictList(
    context: Context,
    private val listDistrict: List<District>,
    private val title: String
) : Dialog(context, R.style.Theme_Dialog) {
    /**
     * The adapter is created on first access in `initFunc`, after `setContentView` has run.
     */
    private val adapter by lazy {
        DistrictAdapter(context, listDistrict)
    }

    init {
        init()
        initFunc()
        searchPlace()
    }

    private fun init() {
        setContentView(R.layout.dialog_place_list)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvEdit).text = title
        this.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        this.window?.setGravity(Gravity.BOTTOM)
        this.window?.setWindowAnimations(R.style.BottomDialogSlide)

    }

    private fun initFunc() {
        findViewById<RecyclerView>(R.id.rvPlace).adapter = adapter
        findViewById<RecyclerView>(R.id.rvPlace).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPlace).setHasFixedSize(true)
        findViewById<TextView>(R.id.tvCancelEdit).onClick {
            dismiss()
        }
        findViewById<TextView>(R.id.tvSaveEdit).onClick {
            dismiss()
        }
    }

    private fun searchPlace() {
        // Filtering runs on every edit. Clearing the box reaches the empty-text branch of
        // `getFilter`, which shows the full list again.
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // The event is consumed only for Done with non-empty text. Otherwise the listener returns
        // false and leaves the action unhandled.
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (findViewById<EditText>(R.id.etSearch).text.isNotEmpty()) {
                    adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        findViewById<ImageView>(R.id.ivSearch).onClick {
            adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
        }
    }

    inner class DistrictAdapter(private val mContext: Context?, private val listPlace: List<District>) :
        RecyclerView.Adapter<DistrictAdapter.DistrictHolder>() {
        /**
         * `listD` is the list shown on screen. `listDFilter` keeps every district and is the
         * source for each filter pass.
         */
        var listD: MutableList<District> = mutableListOf()
        private var listDFilter: MutableList<District> = mutableListOf()

        init {
            listD.addAll(listPlace)
            listDFilter.addAll(listPlace)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DistrictHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_place, parent, false)
            return DistrictHolder(view)
        }

        override fun onBindViewHolder(holder: DistrictHolder, position: Int) {
            holder.bind(listD[position], position)
            holder.itemView.setOnClickListener {
                // The position is the one in the filtered list. If a search leaves two rows,
                // tapping the second reports position 1, whatever its place in the full list.
                clickView(listD[position], position)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return listD.size
        }

        @SuppressLint("DefaultLocale")
        fun getFilter(textSearch: String) {
            // `listD` is replaced with a fresh list before any adding. This matters because an
            // earlier empty search may have made it the same object as `listDFilter`, and adding
            // to it then would change the full list.
            listD = mutableListOf()
            if (textSearch.isEmpty()) {
                listD = listDFilter
            } else {
                for (district in listDFilter) {
                    // Both sides are lowercased, so "ba" matches a district named "Ba Dinh".
                    if (district.districtName.lowercase().contains(textSearch.lowercase())) {
                        listD.add(district)
                    }
                }
            }
            notifyDataSetChanged()
        }

        inner class DistrictHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The background is copied when the holder is created, before any bind changes it.
             * This lets a recycled holder get its original background back.
             */
            private val defaultBackground = itemView.background?.constantState
            fun bind(district: District, position: Int) {
                // Odd positions get `colorBackground` and even positions get a new copy of the
                // default background. So position 3 is shaded, position 4 is not, and a stripe
                // never carries over to a recycled row.
                if (position%2!=0) itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBackground))
                else itemView.background = defaultBackground?.newDrawable()
                itemView.findViewById<TextView>(R.id.tvPlace).text = "${district.type} ${district.districtName}"
            }
        }

    }

    /**
     * The default does nothing until `setClickView` replaces it. Rows read this property when
     * tapped.
     */
    private var clickView: (District, Int) -> Unit = { _, _, -> }

    fun setClickView(action: (District, Int) -> Unit) {
        clickView = action
    }

}
