/*
 * Pager adapter that returns fragments from the given list by position, with the page count equal
 * to the list size.
 */
package com.welrerel.picture.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter (private var fragments: List<Fragment>,
    fragmentManager: FragmentManager?
) :
    FragmentPagerAdapter(fragmentManager!!) {

    private var titles: Array<String>? = null

    override fun getItem(position: Int): Fragment {
        // Positions map straight to list indices, so a position past the end of the list throws.
        return fragments[position]
    }

    //重写这个方法，将设置每个Tab的标题
    override fun getPageTitle(position: Int): CharSequence? {
        return titles!![position]
    }
    override fun getCount(): Int {
        return fragments.size
    }

}
