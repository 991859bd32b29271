/*
 * Shows a single header row whose register button is visible only while AuthService reports no
 * login. Tapping the button runs clickRegister, whose default does nothing, so the host has to set
 * it.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.dj.AuthService

class LandingTopViewAdapter: RecyclerView.Adapter<LandingTopViewAdapter.TopViewHolder>() {
    var viewPool = RecyclerView.RecycledViewPool()
    var clickRegister: (() -> Unit) = {}

    inner class TopViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // Visibility is recomputed on every bind, so rebinding the row after a login or logout
            // updates it.
            itemView.findViewById<TextView>(R.id.btnRegister).visibility = if (AuthService.isLogin()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.btnRegister).setOnClickListener {
                clickRegister.invoke()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TopViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_landing_top_view, parent, false)
        return TopViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        // The adapter always holds exactly one row.
        return 1
    }
}
