/*
 * RecyclerView holder base in which each subclass binds one item of type T.
 */
package vn.syrovel.giotmauvang.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(item: T)
}
