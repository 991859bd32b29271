/*
 * A horizontal RecyclerView that shows a row of selectable labels. The styled constructor reads
 * one int attribute into type, installs a horizontal LinearLayoutManager and a
 * HorizontalPickerAdapter, and passes the adapter's clicks on through the itemClick field. Callers
 * push rows with submitDataList and read or set the highlighted index through selectedPosition,
 * which is stored in the adapter.
 */
package vn.syrovel.giotmauvang.custom.picker

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.util.LogCat

class HorizontalPicker: RecyclerView {

    var pickerAdapter: HorizontalPickerAdapter? = null

    var type: Int = 0
    /**
     * Defaults to a no-op, so clicks before setItemClick do nothing. The adapter's lambda reads
     * this field at click time, so a later setItemClick takes effect without rebuilding the
     * adapter.
     */
    private var itemClick: (HorizontalPickerModel, Int) -> Unit = { _, _ -> }

    constructor(context: Context) : super(context)

    /**
     * Only this constructor builds the layout manager and adapter. With the one-argument
     * constructor pickerAdapter stays null, so submitDataList does nothing and selectedPosition
     * throws.
     */
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        initAttrs(context, attrs)
        initView()
        clickView()
    }

    private fun initAttrs(
        context: Context,
        attrs: AttributeSet
    ) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.HorizontalPicker
        )
        // Reads the styleable entry at index 0, giving 0 when the attribute is unset.
        type = typedArray.getInt(0, 0)
        typedArray.recycle()
    }

    private fun initView() {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pickerAdapter = HorizontalPickerAdapter(onClick = { item, pos ->
            itemClick(item, pos)
        })
        this.adapter = pickerAdapter
    }

    private fun clickView() {}

    fun submitDataList(list: List<HorizontalPickerModel>) {
        pickerAdapter?.submitList(list)
    }

    fun setItemClick(action: (HorizontalPickerModel, Int) -> Unit) {
        itemClick = action
    }

    var selectedPosition: Int
        get() = pickerAdapter!!.selectedPosition
        set(position) {
            pickerAdapter!!.selectedPosition = position
            // Rebinds every row because both the old and the new selected rows must change their
            // colours.
            pickerAdapter!!.notifyDataSetChanged()
            LogCat.d("run change pos $position")
        }

}
