/*
 * Runs the home screen, which shows three pages in a CustomViewPager driven by the bottom
 * navigation. The pages are two ContentsFragment instances that differ only in their index
 * argument, plus SavedVideosFragment. onCreate counts fresh app opens and creates the shared ad
 * loader on the application if it is missing. It then wires the pager, the navigation and the
 * to-the-top button to their listeners. The toolbar menu opens the upload and settings screens.
 */
package com.melvalia.video.status.whatsapp.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ViewIds
import app.ads.AdBannerLoader
import app.contents.list.ContentsFragment
import app.contents.list.SavedVideosFragment
import app.detail.actions.FabScrollListener
import app.detail.actions.NavigationItemListener
import app.detail.actions.PageChangeListener
import app.list.HomeActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvalia.video.status.whatsapp.R
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.views.CustomViewPager

/**
 * The main screen: the newest and most liked feeds and the saved videos, one tab each.
 */
class MainActivity : HomeActivity() {
    var exitSnackbar: Snackbar? = null
    lateinit var bottomPageAdapter: BottomPageAdapter

    companion object {
        /**
         * bottomPageAdapter is lateinit and set in onCreate, so calling this before onCreate
         * throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun getBottomPageAdapter(activity: MainActivity): BottomPageAdapter = activity.bottomPageAdapter
    }

    class BottomPageAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The three fragments are built once per adapter, and getItem hands back these same
         * instances by position.
         */
        val fragments = arrayListOf<Fragment>(contents(0), contents(1), SavedVideosFragment())

        /**
         * The index argument, 0 or 1, is the only thing that separates the two feed pages.
         */
        private fun contents(index: Int) = ContentsFragment().apply {
            arguments = Bundle().apply { putInt("index", index) }
        }

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (savedInstanceState == null) {
            // Counted only on a fresh start, not on a restore after recreation. maxOf lifts a
            // negative stored value to 0, so an unset key reading -1 stores 1.
            storeUserData.putInt("APP_OPEN_COUNT", maxOf(storeUserData.getInt("APP_OPEN_COUNT"), 0) + 1)
        }
        // The loader lives on the application and is created only when missing, before the pages
        // are set up. The ad rows' calls to adLoader can then find it.
        if (MyApplication.getInstance().adLoader == null) {
            MyApplication.getInstance().adLoader = AdBannerLoader(applicationContext)
        }
        bottomPageAdapter = BottomPageAdapter(supportFragmentManager)
        val pager = findViewById<CustomViewPager>(ViewIds.viewPagerMain)
        // With three pages, a limit of 2 keeps both other pages alive next to the current one, so
        // no tab is destroyed on a switch.
        pager.offscreenPageLimit = 2
        pager.adapter = bottomPageAdapter
        pager.addOnPageChangeListener(PageChangeListener(this))
        val navigation = findViewById<BottomNavigationView>(ViewIds.bottomNavigationView)
        // navigation_images selects page 1, navigation_watched page 2, and any other item page 0.
        // Returning true shows the tapped item as selected.
        navigation.setOnNavigationItemSelectedListener { item ->
            pager.currentItem = when (item.itemId) {
                R.id.navigation_images -> 1
                R.id.navigation_watched -> 2
                else -> 0
            }
            true
        }
        // Tapping the tab that is already selected goes to NavigationItemListener, not to the
        // select listener above.
        navigation.setOnNavigationItemReselectedListener(NavigationItemListener(this))
        findViewById<FloatingActionButton>(ViewIds.fabToTheTop).setOnClickListener(FabScrollListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Upload and settings open their screens and consume the event. Every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_upload -> startActivity(Intent(this, UploadContentActivity::class.java))
            R.id.action_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
