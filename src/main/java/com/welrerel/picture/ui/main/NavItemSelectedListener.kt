/*
 * Moves the main pager when a bottom navigation item is chosen: the home item to page 0 and the
 * city item to page 2. The school item moves it to page 1 only after a login check.
 */
package com.welrerel.picture.ui.main

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welrerel.picture.R

class NavItemSelectedListener(private val mainActivity: MainActivity) :
    BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_home -> {
                mainActivity.home_vp.setCurrentItem(0)
                return true
            }
            R.id.item_city -> {
                mainActivity.home_vp.setCurrentItem(2)
                return true
            }
            R.id.item_school -> {
                //先检查是否登录，再跳转到学习记录页。
                if (!mainActivity.requireLogin(mainActivity))
                    // Returning false leaves the bar selection unchanged while the login screen
                    // opens.
                    return false
                mainActivity.home_vp.setCurrentItem(1)
                return true
            }
        }
        // Unknown item ids are accepted without moving the pager.
        return true
    }
}
