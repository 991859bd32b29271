/*
 * Adapter that gives its list to BaseAdapter.setDataList when it is built and keeps a selected
 * value, a type and an optional enabled position, which defaults to RecyclerView.NO_POSITION.
 */
package vn.syrovel.giotmauvang.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class BaseItemAdapter(
    baseList: List<Any>, private var valueHasSelected: String, var type: Int,
    var enablePosition: Int? = RecyclerView.NO_POSITION
) :
    BaseAdapter() {
    companion object {
        const val TERM = 0
        const val PROVISIONAL_AMOUNT = 1
        const val AUTO_RENEW = 2
        const val AUTO_ACCUMULATE = 3
        const val ACCOUNT_ACCUMULATE = 4
        const val ACCUMULATE_AMOUNT = 5
        const val TYPE_ACCUMULATE = 6
        const val RECEIVE_ACCOUNT = 7
        const val MULTI_BOOK = 8
        const val PAY_INTEREST_TYPE = 9
    }

    interface ItemClick {
        fun itemClickListener(position: Int, anyValue: Any?)
    }

    private var itemClick: ItemClick? = null
    private var ivCheck: ImageView? = null
    private var tvValue: TextView? = null

    init {
        setDataList(baseList)
    }

    /**
     * Returns this, so the listener can be set in the same expression that builds the adapter.
     */
    fun setItemClickListener(itemClickListener: ItemClick): BaseItemAdapter {
        this.itemClick = itemClickListener
        return this
    }

    override fun getView(view: View): View {
        return view
    }

    override fun onBindViewHolder(position: Int, holder: Any?) {
    }
}
