/*
 * Builds one ViewPager page per Tips entry, showing its image, its title in the entry's colour and
 * one or two text paragraphs. The pager calls instantiateItem to build and attach a page and
 * destroyItem to detach it. The returned view doubles as the page key that isViewFromObject
 * checks.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.Tips

internal class TipsViewPagerAdapter(private var context: Context,
                                    private var tipsList: List<Tips>) : PagerAdapter() {

    override fun getCount(): Int {
        return tipsList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so a plain equality check
        // matches a page to its key.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Inflated without a parent, so the view is not attached here; it is added to the
        // container further down.
        val tipsLayout: View = LayoutInflater.from(context).inflate(R.layout.tips_layout_screen, null)
        val ivTips: ImageView = tipsLayout.findViewById(R.id.ivTips)
        ivTips.setImageResource(tipsList[position].img)
        val tvTitleTips: TextView = tipsLayout.findViewById(R.id.tvTitleTips)
        tvTitleTips.text = tipsList[position].title
        Log.d("textcolor", tipsList[position].color.toString())
        // The color field holds a colour resource id, which is resolved against the context.
        tvTitleTips.setTextColor(ContextCompat.getColor(context, tipsList[position].color))
        val tvTipsContent1: TextView = tipsLayout.findViewById(R.id.tvTipsContent1)
        tvTipsContent1.text = tipsList[position].content1
        val tvTipsContent2: TextView = tipsLayout.findViewById(R.id.tvTipsContent2)

        // The second paragraph is only shown when the tip has one
        if(tipsList[position].content2 != ""){
            tvTipsContent2.visible()
            tvTipsContent2.text = tipsList[position].content2
        }
        else{
            tvTipsContent2.gone()
        }


        container.addView(tipsLayout)
        // The pager later passes this view back to destroyItem, which casts it to View and removes
        // it.
        return tipsLayout
    }
}
