/*
 * Drives the main activity through Robolectric and checks its three pager pages, bottom
 * navigation, channel-dependent gating of the middle tab and the sign-in bus event. Each test
 * calls start with a channel, which writes CHANNEL meta-data and then creates and resumes the
 * activity through the shared controller; tearDown winds that controller down afterwards. The
 * pager and navigation extension properties and pages look up views and fragments on the started
 * activity, so they are only usable after start. Asynchronous effects are checked by handing
 * awaitMain a condition before asserting.
 */
package com.ralvovio.demo.ui

import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hwangjr.rxbus.RxBus
import com.ralvovio.awaitMain
import com.ralvovio.common.widget.NoScrollViewPager
import com.ralvovio.demo.R
import com.ralvovio.demo.Session
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.remoteSaved
import com.ralvovio.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainNewActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller; it is
     * only set up inside start, and tearDown relies on that having happened.
     */
    private val controller = Robolectric.buildActivity(MainNewActivity::class.java)

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun start(channel: String = "official"): MainNewActivity {
        val app = RuntimeEnvironment.getApplication()
        // The meta-data must be written before setup, because the activity is created inside setup
        // and any read of the channel during creation sees only what is already there.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", channel)
        return controller.setup().get()
    }

    private val MainNewActivity.pager get() = findViewById<NoScrollViewPager>(R.id.viewPager)
    private val MainNewActivity.navigation get() = findViewById<BottomNavigationView>(R.id.bottomNavigate)

    private fun MainNewActivity.pages() =
        (0..2).map { (pager.adapter as FragmentPagerAdapter).getItem(it) as ParentFragment }

    @Test
    fun startShowsThreePagesAndLoadsTheRemoteConfig() {
        val activity = start()
        assertEquals(3, activity.navigation.menu.size())
        assertEquals(3, activity.pager.adapter!!.count)
        assertTrue(activity.pages()[0] is MainConnectFragment3)
        assertTrue(activity.pages()[2] is MainMineFragment)
        awaitMain { remoteSaved("_h") }
        assertEquals("support@panel.example", RemoteConfig.getEmail())
        assertTrue(RemoteConfig.getHost() in RemoteConfig.getHostList()!!)
    }

    @Test
    fun navigationSelectsPagesAndRefusesUnknownItems() {
        val activity = start()
        for ((index, item) in listOf(R.id.actionAbout, R.id.actionDiscover, R.id.actionConnect).withIndex()) {
            activity.navigation.selectedItemId = item
            awaitMain { true }
            // Items are walked in reverse page order: index 0 selects actionAbout and expects page
            // 2, index 1 selects actionDiscover and expects page 1, and index 2 selects
            // actionConnect and expects page 0.
            val shown = 2 - index
            assertEquals(shown, activity.pager.currentItem)
            assertEquals(shown, activity.getCurrentFragment()!!.let { activity.pages().indexOf(it) })
            // Exactly one page reports isPageShown, the one just selected.
            activity.pages().forEachIndexed { page, fragment -> assertEquals(page == shown, fragment.isPageShown) }
        }
        activity.navigation.menu.add(0, 4242, 3, "unknown")
        activity.navigation.selectedItemId = 4242
        // The id that has no page is refused, so the selection stays on actionConnect from the
        // last loop step.
        assertEquals(R.id.actionConnect, activity.navigation.selectedItemId)
    }

    @Test
    fun discoverOnV2bAsksForSignInWhenLoggedOut() {
        val activity = start("v2b")
        activity.navigation.selectedItemId = R.id.actionDiscover
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // While the user is logged out on the v2b channel, the middle tab opens the login screen
        // instead and the pager stays on page 0.
        assertEquals(0, activity.pager.currentItem)
    }

    @Test
    fun discoverOnV2bSelectsTheStoreOnceTheUserIsLoaded() {
        val activity = start("v2b")
        signIn()
        awaitMain { Session.getInstance().getUserName() != null }
        activity.navigation.selectedItemId = R.id.actionDiscover
        // Selecting the tab does not switch the page at once; the move to page 1 comes later, so
        // it is awaited.
        assertEquals(0, activity.pager.currentItem)
        awaitMain { activity.pager.currentItem == 1 }
    }

    @Test
    fun signInRequestOnTheBusOpensTheLoginScreen() {
        val activity = start()
        RxBus.get().post("sign_in_request", "official")
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Only one activity is started, and the bus request alone does not sign the user in.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(Session.getInstance().isLoggedIn())
    }
}
