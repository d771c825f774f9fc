/*
 * Robolectric tests of the mine page inside MainNewActivity. Each test builds the activity through
 * one controller, waits on the main looper with awaitMain until the remote config or session
 * reaches the needed state, then clicks rows by id and checks texts, visibility, started intents,
 * dialogs and toasts. Session data is changed by rewriting the stored user JSON and posting
 * user_info_updated, which the page answers by redrawing; remote values are changed with
 * setRemote. tearDown runs the rest of the lifecycle so each test ends with its activity
 * destroyed.
 */
package com.ralvovio.demo.ui

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.ralvovio.awaitMain
import com.ralvovio.demo.JsonUtils
import com.ralvovio.demo.R
import com.ralvovio.demo.Session
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.remoteSaved
import com.ralvovio.setRemote
import com.ralvovio.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainMineFragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own controller and activity.
     */
    private val controller = Robolectric.buildActivity(MainNewActivity::class.java)
    private lateinit var activity: MainNewActivity
    private lateinit var page: View

    @After
    fun tearDown() {
        // Ends the lifecycle so no activity from this test stays live into the next.
        controller.pause().stop().destroy()
    }

    /** Opens the main screen on the mine page once the remote config is loaded. */
    private fun openMinePage() {
        activity = controller.setup().get()
        // A non-empty support email is taken as the sign that the remote config has arrived.
        awaitMain { RemoteConfig.getEmail().isNotEmpty() }
        // Selecting actionAbout switches to the mine page; the next idle lets the fragment
        // transaction run before the view is looked up.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigate).selectedItemId = R.id.actionAbout
        awaitMain { true }
        // Found by type among the manager's fragments; first throws if the page was never added.
        page = activity.supportFragmentManager.fragments.first { it is MainMineFragment }.requireView()
    }

    private fun text(id: Int) = page.findViewById<TextView>(id).text.toString()

    private fun visible(id: Int) = page.findViewById<View>(id).visibility == View.VISIBLE

    private fun click(id: Int) = page.findViewById<View>(id).performClick()

    /**
     * Pops the next started intent from the shadow; the !! fails with a null pointer if that
     * intent has no component.
     */
    private fun openedClass(): String = shadowOf(activity).nextStartedActivity.component!!.className

    private fun openMinePageSignedIn() {
        openMinePage()
        // signIn waits only for the login screen to finish; the page fills in after the user info
        // loads, so the wait is on the name text.
        signIn()
        awaitMain { text(R.id.textName) == "Demo User" }
    }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun loggedOutPageIsBlankAndItsSignInRowOpensLogin() {
        openMinePage()
        // Logged out, name and email are empty and the traffic, info and traffic-item sections are
        // hidden.
        assertEquals("", text(R.id.textName))
        assertEquals("", text(R.id.textEmail))
        assertTrue(!visible(R.id.layoutTraffic) && !visible(R.id.layoutInfo) && !visible(R.id.itemTraffic))
        click(R.id.btnSign)
        assertEquals(LoginActivity::class.java.name, openedClass())
    }

    /**
     * Reads the stored user JSON, applies edit and saves it back through saveUser, which also
     * rewrites tup from the plan field; the page sees the change only after a user_info_updated
     * post.
     */
    private fun fillSession(edit: JsonObject.() -> Unit) {
        val user = JsonUtils.fromJson(Session.getInstance().getString("user", ""), JsonObject::class.java)
        Session.getInstance().saveUser(user.apply(edit))
    }

    @Test
    fun signedInPageShowsTheSessionOnEachUserInfoEvent() {
        openMinePageSignedIn()
        assertEquals("Email: demo@panel.example", text(R.id.textEmail))
        assertEquals("Pro", text(R.id.textVip))
        assertTrue(visible(R.id.btnSignOut) && visible(R.id.layoutTraffic) && visible(R.id.btnCheckin))

        fillSession {
            // Sizes in bytes by shifting: 1000 shl 20 is 1000 MB, 250 shl 20 is 250 MB and 50 shl
            // 10 is 50 KB, matching the formatter's two-decimal texts below.
            addProperty("transfer_enable", 1000L shl 20)
            addProperty("used", 250L shl 20)
            addProperty("today", 50L shl 10)
            addProperty("balance", "7.25")
            // Seconds since the epoch, which the page is expected to show as 2030-01-01.
            addProperty("expired_at", 1893456000L)
        }
        RxBus.get().post("user_info_updated", "test")
        awaitMain { text(R.id.textTrafficTotal) == "1000.00 MB" }
        assertEquals("250.00 MB", text(R.id.textTrafficUsed))
        assertEquals("50.00 KB", text(R.id.textTrafficToday))
        assertEquals("250.00 MB / 1000.00 MB", text(R.id.textTrafficProgress))
        // 250 of 1000 MB gives a progress of 25.
        assertEquals(25, page.findViewById<ProgressBar>(R.id.progressTraffic).progress)
        assertEquals("7.25", text(R.id.textMoney))
        assertEquals("2030-01-01", text(R.id.textVipExpireDate))

        fillSession {
            addProperty("used", 1L)
            // One used byte out of 1000 MB is a tiny share, and expired_at 0 means no expiry, so
            // the date row reads Unlimited.
            addProperty("expired_at", 0)
        }
        RxBus.get().post("user_info_updated", "test")
        awaitMain { text(R.id.textVipExpireDate) == "Unlimited" }
        // A tiny share of the traffic still shows as 3 %.
        assertEquals(3, page.findViewById<ProgressBar>(R.id.progressTraffic).progress)
    }

    @Test
    fun contactRowsFollowTheConfigAndOpenMailOrItsDialog() {
        openMinePage()
        // Both contact rows show while the config holds an email and a tg value.
        assertTrue(visible(R.id.btnEmail) && visible(R.id.btnTelegram))
        click(R.id.btnEmail)
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)

        // From here startActivity fails when no activity resolves the intent, as without a mail
        // app, so the next click falls back to a dialog showing the address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(R.id.btnEmail)
        assertEquals("support@panel.example", shadowOf(latestDialog()).message)
        // The positive button is expected to put the address on the clipboard, read back as the
        // first clip item.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        awaitMain { clipboard.primaryClip != null }
        assertEquals("support@panel.example", clipboard.primaryClip!!.getItemAt(0).text)

        // Emptying both contact values and posting a user update hides the whole contact section.
        setRemote("email", "")
        setRemote("tg", "")
        RxBus.get().post("user_info_updated", "test")
        awaitMain { !visible(R.id.layoutContact) }
    }

    @Test
    fun telegramOpensAnInstalledClientElseShowsTheError() {
        openMinePage()
        click(R.id.btnTelegram)
        // With no client installed, the click only shows the error toast.
        assertEquals(activity.getString(R.string.error_telegram_group), ShadowToast.getTextOfLatestToast())

        // Installing the client package in the shadow package manager makes the next click send a
        // view intent aimed at that package with the group link.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "org.thunderdog.challegram" })
        click(R.id.btnTelegram)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("org.thunderdog.challegram", intent.`package`)
        assertEquals("https://t.me/panel_example", intent.dataString)
    }

    @Test
    fun navigationRowsOpenTheirScreensAndLinks() {
        openMinePage()
        // Each row id mapped to the screen class its click must start; each click pops one intent
        // in turn.
        val screens = mapOf(
            R.id.btnExcharge to PayRechargeActivity::class.java, R.id.btnOrder to OrderListActivity::class.java,
            R.id.layoutPassword to UpdatePasswordActivity::class.java, R.id.layoutInvite to InviteActivity::class.java,
            R.id.btnShare to ShareActivity::class.java, R.id.layoutTicket to TicketListActivity::class.java
        )
        for ((row, screen) in screens) {
            click(row)
            assertEquals(screen.name, openedClass())
        }
        val host = RemoteConfig.getHost()
        // Privacy and website links come from AppLinks on the remote host read just above; the
        // rate link uses the app's package name.
        val links = mapOf(
            R.id.btnPrivacy to "$host/privacy.html", R.id.btnWebsite to host,
            R.id.btnRate to "https://play.google.com/store/apps/details?id=com.ralvovio.demo"
        )
        for ((row, link) in links) {
            click(row)
            assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun signOutTurnsThePageLoggedOut() {
        openMinePageSignedIn()
        // The wait is on the name text, cleared once the page sees the sign-out; the session must
        // then report logged out.
        click(R.id.btnSignOut)
        awaitMain { text(R.id.textName) == "" }
        assertTrue(!Session.getInstance().isLoggedIn() && !visible(R.id.layoutInfo))
    }

    @Test
    fun checkinShowsThePanelMessageAndTheNewTrafficOnceADay() {
        openMinePageSignedIn()
        // Total before checking in; the panel is expected to add 100 MB, 100 shl 20 bytes, and the
        // page to show the new total in the formatter's text.
        val total = Session.getInstance().getTrafficStats()[0]
        click(R.id.btnCheckin)
        awaitMain { text(R.id.textTrafficTotal) == TrafficFormatter.formatBytes(total + (100L shl 20)) }
        assertEquals("Checked in: 100 MB of traffic added", shadowOf(latestDialog()).message)

        // A second check-in the same day is refused by the panel, and PanelViewModel shows the
        // error message as a toast.
        click(R.id.btnCheckin)
        awaitMain { ShadowToast.getTextOfLatestToast() == "You have already checked in today" }
    }

    @Test
    fun trafficResetOrdersThePlanAndShowsTheLinkOrTheError() {
        openMinePageSignedIn()
        // The reset row first asks for confirmation; only the positive button places the order.
        click(R.id.btnTrafficReset)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The answer is a payment link shown in a dialog; the test checks its path part and that
        // it ends with amount=200.
        awaitMain { shadowOf(latestDialog()).message?.contains("/pay/") == true }
        assertTrue(shadowOf(latestDialog()).message.endsWith("amount=200"))

        // Replacing the plan with id 99 makes the order fail, and the panel's message reaches a
        // toast.
        fillSession { add("plan", JsonUtils.fromJson("{\"id\":99}", JsonObject::class.java)) }
        click(R.id.btnTrafficReset)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "This plan does not exist" }
    }

    @Test
    fun failingPanelCallsSelectAnotherHost() {
        openMinePageSignedIn()
        // Waits until the host is stored before overwriting it, so the app's own write cannot
        // replace the values set next.
        awaitMain { remoteSaved("_h") }
        // Stores two hosts under _hl and the first of them under _h, so the following calls go to
        // a host that does not answer.
        setRemote("_hl", "https://dead.example,https://panel2.example")
        setRemote("_h", "https://dead.example")
        // Three failed calls match AppSettings.getRetryThreshold; each failure is awaited by its
        // toast count, so the calls do not overlap.
        repeat(3) {
            click(R.id.btnCheckin)
            awaitMain { ShadowToast.shownToastCount() == it + 1 }
        }
        // After the third failure the host is expected to move to the next entry of the list.
        awaitMain { RemoteConfig.getHost() == "https://panel2.example" }
    }
}
