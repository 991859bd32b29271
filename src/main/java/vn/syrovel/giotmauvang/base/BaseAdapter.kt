package vn.syrovel.giotmauvang.base

import android.view.View

/**
 * Holds the items of a list; subclasses give each item's view and bind it.
 */
abstract class BaseAdapter {
    protected val dataList = mutableListOf<Any>()

    fun setDataList(list: List<Any>) {
        dataList.clear()
        dataList.addAll(list)
    }

    abstract fun getView(view: View): View

    abstract fun onBindViewHolder(position: Int, holder: Any?)
}
