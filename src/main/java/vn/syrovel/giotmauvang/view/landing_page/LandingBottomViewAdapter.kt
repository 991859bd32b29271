/*
 * Shows one static bottom section in a RecyclerView by inflating item_landing_bottom_view with no
 * data behind it. Binding sets nothing, so the row shows only what the layout itself defines.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import vn.syrovel.giotmauvang.R

class LandingBottomViewAdapter : RecyclerView.Adapter<LandingBottomViewAdapter.LandingBottomHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LandingBottomHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_landing_bottom_view, parent, false)
        return LandingBottomHolder(inflater)
    }

    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: LandingBottomHolder, position: Int) {}

    class LandingBottomHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
}
