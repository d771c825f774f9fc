/*
 * Hosts the main screen, a three-page ViewPager for the connect, store and account pages driven by
 * a bottom navigation bar. Fragments are built lazily and cached by position. A page listener
 * keeps the bar's checked item and each page's shown and hidden callbacks in step with the pager.
 * Sign-in request and status events arrive on the main thread between onCreate and onDestroy.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.common.widget.NoScrollViewPager
import com.ralvovio.demo.AppConfig
import com.ralvovio.demo.R
import com.ralvovio.demo.SignStatus

/**
 * 底部有导航栏的MainActivity
 */
class MainNewActivity : MainBaseActivity() {
    /**
     * Filled by the adapter and read by getCurrentFragment, so a page not yet built reads as null.
     */
    private val fragmentCache = SparseArray<ParentFragment>()
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the others
     * stay at STARTED.
     */
    private val pagerAdapter: FragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // A missing or detached fragment is replaced with a new one. Any position outside 0 to
            // 2 gets a connect page.
            if (fragmentCache[position] == null || fragmentCache[position].isDetached) {
                fragmentCache.put(
                    position,
                    when (position) {
                        0 -> MainConnectFragment3.createFragment()
                        1 -> MainStorePageFragment.createFragment()
                        2 -> MainMineFragment.createFragment()
                        else -> MainConnectFragment3.createFragment()
                    }
                )
            }
            return fragmentCache[position]
        }

        override fun getCount(): Int {
            return 3
        }

        override fun saveState(): Parcelable? {
            return null
        }
    }
    private val pageChangeListener: ViewPager.SimpleOnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        // Every page is fetched through getItem, which may build pages not yet created. The
        // selected page gets onPageShown and all others get onPageHidden. For example, selecting 2
        // hides 0 and 1.
        override fun onPageSelected(position: Int) {
            findViewById<BottomNavigationView>(R.id.bottomNavigate).menu.getItem(position).isChecked = true
            val count = pagerAdapter.count
            var index = 0
            if (count > 0) {
                do {
                    val page = pagerAdapter.getItem(index) as ParentFragment
                    if (index == position) {
                        page.onPageShown()
                    } else {
                        page.onPageHidden()
                    }
                } while (++index < count)
            }
        }
    }

    private fun selectPage(index: Int) {
        findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = index
    }

    @Subscribe(
        tags = [
            Tag("sign_in_request")
        ],
        thread = EventThread.MAIN_THREAD
    )
    override fun onSignRequest(channel: String) {
        super.onSignRequest(channel)
    }

    @Subscribe(
        tags = [
            Tag("sign_in_status_changed")
        ],
        thread = EventThread.MAIN_THREAD
    )
    override fun onSignStatusChanged(status: SignStatus) {
        super.onSignStatusChanged(status)
    }

    override fun getCurrentFragment(): ParentFragment? {
        return fragmentCache[findViewById<NoScrollViewPager>(R.id.viewPager).currentItem]
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // A limit of 3 with three pages keeps every created page alive.
        findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = 3
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(pageChangeListener)
        findViewById<BottomNavigationView>(R.id.bottomNavigate).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.actionConnect -> selectPage(0)
                // On the "v2b" channel the store page opens only from the withUser callback, via
                // onUserLoaded. Unknown items return false so the bar does not select them.
                // Handled items return true even when the switch is deferred.
                R.id.actionDiscover -> if (AppConfig.getInstance().getChannel() == "v2b") withUser { onUserLoaded(this) }
                else selectPage(1)
                R.id.actionAbout -> selectPage(2)
                else -> return@setOnNavigationItemSelectedListener false
            }
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new2)
        // 注册RxBus
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 反注册RxBus
        RxBus.get().unregister(this)
    }

    companion object {
        /**
         * The !! cast means this must receive a MainNewActivity.
         */
        private fun onUserLoaded(activity: MainBaseActivity?) {
            (activity as MainNewActivity?)!!.selectPage(1)
        }
    }
}
