/*
 * Shows a full-screen bottom sheet that lists cities, with a search box that narrows the list and
 * a row tap that reports the chosen city. The constructor runs three setup steps in order: set the
 * layout and size the window, attach the adapter and buttons, then wire the search triggers. The
 * last two steps call findViewById, so they rely on the content view being set first. Typing, the
 * keyboard's done key and the search icon all call the adapter's getFilter, which replaces the
 * displayed list. Tapping a row passes the city and its position in the filtered list to the
 * callback from setClickView, then closes the dialog.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.CityDonation

class DialogDonationLocationList(
    context: Context,
    private val listCity: List<CityDonation>,
    private val title: String
) : Dialog(context,R.style.Theme_Dialog) {

    /**
     * Until setClickView is called, tapping a row does nothing except close the dialog.
     */
    private var clickView: (CityDonation, Int) -> Unit = { _, _ -> {} }

    fun setClickView(action: (CityDonation, Int) -> Unit) {
        clickView = action
    }
    /**
     * The adapter is created on first use in initFunc; as an inner class it can reach clickView
     * and dismiss.
     */
    private val adapter by lazy { LocationAdapter(context,listCity) }

    init {
        init()
        initFunc()
        searchPlace()
    }


    private fun init(){
        setContentView(R.layout.dialog_place_list)
        // Touches outside the window do not close it.
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tvEdit).text = title

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogSlide)
    }

    private fun initFunc() {
        findViewById<RecyclerView>(R.id.rvPlace).adapter = adapter
        findViewById<RecyclerView>(R.id.rvPlace).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rvPlace).setHasFixedSize(true)

        findViewById<TextView>(R.id.tvCancelEdit).onClick{
            dismiss()
        }

        // Like cancel, this only closes the dialog; a selection is reported only by tapping a row.
        findViewById<TextView>(R.id.tvSaveEdit).onClick{
            dismiss()
        }

    }


    private fun searchPlace(){

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // The list is filtered on every edit, so clearing the box restores the full list.
            override fun afterTextChanged(editable: Editable) {
                adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
            }
        })

        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?,  actionId : Int, p2: KeyEvent?): Boolean {
                // Returns true only for the done action with non-empty text; in any other case it
                // returns false and leaves the key to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (findViewById<EditText>(R.id.etSearch).text.isNotEmpty()){
                        adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
                        return true
                    }
                }
                return false
            }
        })

        findViewById<ImageView>(R.id.ivSearch).onClick {
            adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
        }
    }

    inner class LocationAdapter(
        private val mContext : Context?,
        private val listPlace : List<CityDonation>
    ): RecyclerView.Adapter<LocationAdapter.LocationHolder>() {

        /**
         * listC holds the rows on screen, and listCFilter keeps the full source list that every
         * search starts from.
         */
        var listC: MutableList<CityDonation> = mutableListOf()
        private var listCFilter: MutableList<CityDonation> = mutableListOf()

        init {
            listC.addAll(listPlace)
            listCFilter.addAll(listPlace)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
            return LocationHolder(LayoutInflater.from(mContext).inflate(R.layout.item_place,parent,false))
        }

        override fun getItemCount(): Int {
            return listC.size
        }

        /**
         * Matches cityName by substring with both sides lowercased, so "NOI" matches "Ha Noi".
         * Empty text makes listC the same list object as listCFilter rather than a copy.
         */
        fun getFilter(textSearch: String) {
            listC = mutableListOf()
            if (textSearch.isEmpty()) {
                listC = listCFilter
            } else {
                for (item in listCFilter) {
                    if (item.cityName.lowercase().contains(textSearch.lowercase())) {
                        listC.add(item)
                    }
                }
            }
            notifyDataSetChanged()
        }

        /**
         * notifyDataSetChanged rebinds every row after each filter, so the position captured in
         * this click listener indexes the current listC.
         */
        override fun onBindViewHolder(holder: LocationHolder, position: Int) {
            holder.bind(listC[position],position)
            holder.itemView.setOnClickListener {
                clickView(listC[position],position)
                dismiss()
            }
        }

        inner class LocationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Saved once from the inflated layout, so a reused holder can get its original
             * background back after it has shown a striped row.
             */
            private val defaultBackground = itemView.background?.constantState

            fun bind(city: CityDonation,position: Int){
                // Odd positions get colorBackground and even ones the layout default, giving
                // alternating stripes. Both branches set the background because holders are
                // reused.
                if (position%2 != 0){
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.colorBackground))
                } else {
                    itemView.background = defaultBackground?.newDrawable()
                }
                itemView.findViewById<TextView>(R.id.tvPlace).text = city.cityName.toString()
            }
        }
    }
}
