/*
 * Backs a FragmentPagerAdapter with a growing list: addFragment appends a page, getItem returns
 * the page at an index, and getCount is the list size.
 */
package app.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

// shows the added fragments as the pages, in the order they were added
class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragments = ArrayList<Fragment>()

    /**
     * There is only an append. A position past the end of the list makes getItem throw
     * IndexOutOfBoundsException.
     */
    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
