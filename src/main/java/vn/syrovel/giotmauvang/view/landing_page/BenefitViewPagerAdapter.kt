/*
 * Supplies a ViewPager with one page per Benefit, inflating a title-and-content screen for each
 * position when the pager asks for it. instantiateItem builds the page, attaches it to the
 * container and returns the view itself as the page key. So isViewFromObject is a plain equality
 * check, and destroyItem can detach that same object cast back to View.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.model.Benefit

class BenefitViewPagerAdapter(
    private var context: Context,
    private var benefitList: List<Benefit>
) : PagerAdapter() {

    override fun getCount(): Int = benefitList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.benefit_layout_screen, null)
        view.findViewById<TextView>(R.id.tvTitleBenefit).text = benefitList[position].title
        view.findViewById<TextView>(R.id.tvBenefitContent).text = benefitList[position].content1
        container.addView(view)
        return view
    }
}
