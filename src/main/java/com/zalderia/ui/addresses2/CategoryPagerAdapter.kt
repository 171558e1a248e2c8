/*
 * Gives one page per category string, each a new AddressesChildFragment; the string is used only
 * as the tab title. A position-keyed map of live fragments is filled in instantiateItem and
 * emptied in destroyItem, so getFragment sees only pages that are currently instantiated.
 */
package com.zalderia.ui.addresses2

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.SparseArray
import android.view.ViewGroup
import com.zalderia.ui.addresses.AddressesChildFragment

class CategoryPagerAdapter(fm: FragmentManager, private val categories: List<String>) :
    FragmentStatePagerAdapter(fm) {
    private val fragments = SparseArray<Fragment>()

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Fragment {
        return AddressesChildFragment.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return categories[position]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super returns the existing fragment for this position or creates one through getItem;
        // recording it here covers both cases.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, item)
    }

    /**
     * Valid only for positions that have been instantiated and not yet destroyed.
     */
    fun getFragment(position: Int): Fragment {
        return fragments.get(position)
    }
}
