package vn.syrovel.giotmauvang.custom

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainViewPagerAdapter: FragmentPagerAdapter {
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val titles: ArrayList<String> = ArrayList()

    constructor(fm: FragmentManager):super(fm)

    override fun getItem(position: Int): Fragment
        = fragments[position]

    override fun getCount(): Int
        = fragments.size

    /**
     * The position must be within the list after the append, or an IndexOutOfBoundsException is
     * thrown. Titles are inserted at the same position.
     */
    fun addFragment(fragment: Fragment, title: String, position: Int) {
        fragments.add(position, fragment)
        titles.add(position, title)
    }

    fun getFragmentAt(position: Int) : Fragment
        = fragments[position]

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
