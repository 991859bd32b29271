/*
 * Renders a single RecyclerView row that hosts a ViewPager2 carousel and a read-more link. Binding
 * schedules setPager after a short delay. setPager attaches the pager adapter passed in, pads the
 * pager so neighbouring pages peek in at the sides, and stacks a margin transformer with a custom
 * one. Taps on the read-more text are forwarded to clickReadMore, which the owner assigns after
 * construction.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.ViewPagerTransformer
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.ViewPagerAdapter

class LandingMidViewAdapter(
    private val listEvent:List<Events>,
    private val adapter: ViewPagerAdapter
) : RecyclerView.Adapter<LandingMidViewAdapter.LandingMidHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LandingMidHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_landing_mid_view, parent, false)
        return LandingMidHolder(inflater)
    }

    override fun onBindViewHolder(holder: LandingMidHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount() = 1

    inner class LandingMidHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each bind posts a fresh setPager run 100 ms later on a Handler for the current thread's
         * looper, so rebinding repeats the whole pager setup.
         */
        fun bind() {
            // Set up the pager once the item view has been laid out
            Handler().postDelayed({ setPager() }, 100)
            itemView.findViewById<TextView>(R.id.tvReadMore).onClick {
                // clickReadMore is read when the tap happens, not at bind time, so a lambda
                // assigned after binding still takes effect.
                clickReadMore.invoke()
            }
        }

        private fun setPager() {

            LogCat.d("${adapter.listEvent.size} item Count ne!!!!!!!!!!!")
            val paddingPortrait = with(itemView.context) {
                resources.getDimensionPixelOffset(R.dimen.dp30)
            }
            itemView.findViewById<ViewPager2>(R.id.vpCalendar).apply {
                // Padding of dp30 on both sides, with clipToPadding turned off below, lets the
                // previous and next pages show inside the padded strips.
                setPadding(paddingPortrait, 0, paddingPortrait, 0)
                // Inside apply, the bare name adapter means the ViewPager2 property, so the
                // qualified this is needed to reach the constructor's adapter.
                adapter = this@LandingMidViewAdapter.adapter
                clipToPadding = false// Disables current item from taking up the entire window.

                clipChildren = false// disable clipping of children (like recyclerView)
                offscreenPageLimit = 3// No. of pages to load

                val compositePageTransformer = CompositePageTransformer()
                val value = with(itemView.context) {
                    resources.getDimensionPixelOffset(R.dimen.dp20)
                }
                // MarginPageTransformer puts a dp20 gap between pages. The composite runs its
                // transformers in the order they were added, so the custom transformer runs after
                // the margin one.
                compositePageTransformer.addTransformer(
                    MarginPageTransformer(
                        value
                    )
                )


                compositePageTransformer.addTransformer(ViewPagerTransformer())

                setPageTransformer(compositePageTransformer)
            }

        }
    }

    /**
     * Defaults to a no-op, so taps do nothing until the owner replaces this with its own handler.
     */
    var clickReadMore = { }

}
