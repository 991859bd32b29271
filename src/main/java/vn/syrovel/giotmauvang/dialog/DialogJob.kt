/*
 * Shows a full-screen dialog that slides up from the bottom with a searchable list of strings.
 * Typing, pressing Done or tapping the search icon narrows the list to entries that contain the
 * query, ignoring case. Tapping a row passes its text and position to the callback given to
 * setClickView, then closes the dialog. The init block sets the content view first, because every
 * later findViewById call depends on it. The nested adapter is created lazily the first time
 * initFunc uses it.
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
import android.view.WindowManager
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

class DialogJob(context: Context, private val listJob: List<String>, private val title: String) : Dialog(context, R.style.Theme_Dialog) {
    /**
     * The default does nothing, so a row tapped before setClickView is called only closes the
     * dialog.
     */
    private var clickView: (String, Int) -> Unit = { _, _ -> }

    fun setClickView(action: (String, Int) -> Unit) {
        clickView = action
    }

    private val adapter by lazy { JobAdapter(context, listJob) }

    /**
     * This order is required: init() inflates the layout, and the lookups in initFunc and
     * searchPlace would find no views before that.
     */
    init {
        init()
        initFunc()
        searchPlace()
    }

    private fun init() {
        setContentView(R.layout.dialog_place_list)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvEdit).text = title
        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogSlide)
        }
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
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            // Filtering runs after every edit, so clearing the box reaches the empty-query branch
            // of getFilter and brings back the full list.
            override fun afterTextChanged(p0: Editable) {
                adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
            }
        })
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { p0, p1, p2 ->
            var result = false
            // When the text is empty, Done is not consumed and the editor's default action runs.
            // When there is text, the list is filtered and the event is reported as handled.
            if (p1 == EditorInfo.IME_ACTION_DONE && findViewById<EditText>(R.id.etSearch).text.isNotEmpty()) {
                adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
                result = true
            }
            return@setOnEditorActionListener result
        }
        findViewById<ImageView>(R.id.ivSearch).onClick {
            adapter.getFilter(findViewById<EditText>(R.id.etSearch).text.toString())
        }
    }

    inner class JobAdapter(private val mContext: Context?, private val listJob: List<String>): RecyclerView.Adapter<JobAdapter.JobHolder>() {
        /**
         * listJ is what the RecyclerView shows. listJFilter keeps the full list that every search
         * scans.
         */
        var listJ = mutableListOf<String>()
        private var listJFilter = mutableListOf<String>()

        init {
            listJ.addAll(listJob)
            listJFilter.addAll(listJob)
        }

        inner class JobHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The row's original background is saved once per holder, so even positions can get it
             * back after the holder has been recycled from an odd position.
             */
            private val defaultBackground = itemView.background?.constantState

            fun bind(job: String, position: Int) {
                // Odd rows get colorBackground and even rows go back to the saved drawable, which
                // gives stripes. A holder bound at 1 and then rebound at 2 would keep the stripe
                // without the else branch.
                if (position % 2 != 0) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBackground))
                } else {
                    itemView.background = defaultBackground?.newDrawable()
                }
                itemView.findViewById<TextView>(R.id.tvPlace).text = job
            }
        }

        /**
         * Both sides are lowercased before the substring test. For example, from ["Teacher",
         * "Engineer"] the query "EER" becomes "eer" and keeps only "Engineer". An empty query
         * shows the whole list again.
         */
        fun getFilter(textSearch: String) {
            listJ = mutableListOf()
            if (textSearch.isEmpty()) {
                listJ = listJFilter
            } else {
                for (it in listJFilter) {
                    // Locale.ROOT makes the lowercasing give the same result whatever the device
                    // language is.
                    if (it.lowercase(Locale.ROOT).contains(textSearch.lowercase(Locale.ROOT))) {
                        listJ.add(it)
                    }
                }
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobHolder {
            return JobHolder(LayoutInflater.from(mContext).inflate(R.layout.item_place, parent, false))
        }

        override fun onBindViewHolder(holder: JobHolder, position: Int) {
            holder.bind(listJ[position], position)
            holder.itemView.setOnClickListener {
                // The position reported is the row's index in the filtered list, not in the list
                // passed to the constructor.
                clickView.invoke(listJ[position], position)
                dismiss()
            }
        }

        override fun getItemCount(): Int {
            return listJ.size
        }

    }

}
