package vn.syrovel.giotmauvang.util

import androidx.recyclerview.widget.DiffUtil
import vn.syrovel.giotmauvang.model.Events

/**
 * Events are the same item when their eventId matches, and unchanged when all their fields match.
 */
class ChangedList(private val oldList: List<Events>, private val newList: List<Events>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].eventId == newList[newItemPosition].eventId

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        JSON.encode(oldList[oldItemPosition]) == JSON.encode(newList[newItemPosition])
}
