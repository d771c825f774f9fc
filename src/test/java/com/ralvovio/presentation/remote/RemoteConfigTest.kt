/*
 * Exercises the RemoteConfig singleton directly: default getters before any load, a full
 * loadConfig, the load timeout, version and proxy-list loads, host resolution over one or several
 * hosts, and the call threshold of shouldRetryRefresh. setUp hands AppGlobals the application
 * context and registers a bus listener that records each host_changed event in hostsChanged, so
 * tests can check which host was announced; tearDown unregisters it and resets the RxJava hooks.
 * setRemote seeds a stored value before a call. Results are read either by blocking on the first
 * emission or by awaiting a flag set in a subscriber.
 */
package com.ralvovio.presentation.remote

import android.app.Application
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.awaitMain
import com.ralvovio.connect.ConnectConfig
import com.ralvovio.demo.AppGlobals
import com.ralvovio.demo.VersionStore
import com.ralvovio.setRemote
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// A plain Application, so that no start-up load runs beside the calls under test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigTest {
    private val hostsChanged = ArrayList<String>()
    /**
     * TRAMPOLINE delivery runs the handler on the posting thread rather than on another scheduler,
     * so events posted during resolveHost are already in hostsChanged when the blocking call
     * returns.
     */
    private val listener = object {
        @Subscribe(tags = [Tag("host_changed")], thread = EventThread.TRAMPOLINE)
        fun onHostChanged(host: String) {
            hostsChanged.add(host)
        }
    }

    @Before
    fun setUp() {
        AppGlobals.getInstance().setContext(RuntimeEnvironment.getApplication())
        RxBus.get().register(listener)
    }

    @After
    fun tearDown() {
        RxBus.get().unregister(listener)
        // Resetting the hooks undoes the computation-scheduler override made by the timeout test,
        // so that virtual clock does not carry into later tests.
        RxJavaHooks.reset()
    }

    @Test
    fun gettersAnswerDefaultsBeforeAnyLoad() {
        assertFalse(RemoteConfig.isInitialized())
        assertEquals("https://config.example/", RemoteConfig.getCachedHostName())
        assertEquals("https://panel.example", RemoteConfig.getHost())
        assertEquals("", RemoteConfig.getEmail())
        assertTrue(RemoteConfig.isCheckin())
        assertEquals(1, RemoteConfig.getCaptchaLogin())
        assertFalse(RemoteConfig.isCodeRegister())
        assertTrue(RemoteConfig.isLineExcludeLoc())
        assertFalse(RemoteConfig.isLoginless())
        assertNull(RemoteConfig.getPaymentConfig())
        // With no host list stored, resolveHost emits the default host.
        assertEquals("https://panel.example", RemoteConfig.resolveHost().toBlocking().first())
    }

    @Test
    fun loadConfigSavesEveryField() {
        RemoteConfig.loadConfig().toBlocking().first()

        assertEquals("support@panel.example", RemoteConfig.getEmail())
        assertEquals("https://t.me/panel_example", RemoteConfig.getTg())
        assertTrue(RemoteConfig.hasCrispKey())
        assertTrue(RemoteConfig.isCodeRegister())
        assertEquals(listOf(2, 3, 0, 0), listOf(RemoteConfig.getCaptchaRegister(), RemoteConfig.getCaptchaLogin(),
            RemoteConfig.getCaptchaCheckin(), RemoteConfig.getNotice()))
        assertEquals("^(\\w+)-", RemoteConfig.getLineLocRegex())
        assertFalse(RemoteConfig.isLineExcludeLoc())
        assertTrue(RemoteConfig.isLoginless())
        assertEquals(listOf("https://panel.example", "https://panel2.example"), RemoteConfig.getHostList())
        assertEquals("github", RemoteConfig.getHostSource())
        assertEquals(2, RemoteConfig.getTarget())
        assertTrue(RemoteConfig.getPaymentConfig() != null)
        assertEquals("https://panel.example/reCAPTCHA.html", RemoteConfig.getRecaptchaUrl())
        // loadConfig also pushes the domain list and the ACL URL into ConnectConfig, not only into
        // RemoteConfig.
        assertEquals(listOf("domain:panel.example", "domain:panel2.example"), ConnectConfig.domains!!.toList())
        assertEquals("https://panel.example/acl.txt", ConnectConfig.acl)
    }

    @Test
    fun loadConfigFailsWhenNoHostAnswersIn15Seconds() {
        val clock = TestScheduler()
        // Swapping the computation scheduler for a TestScheduler lets the 15-second timeout fire
        // by advancing virtual time, with no real wait.
        RxJavaHooks.setOnComputationScheduler { clock }
        var error: Throwable? = null
        RemoteConfig.loadConfig().subscribe({}, { error = it })
        clock.advanceTimeBy(15, TimeUnit.SECONDS)
        assertTrue(error is NullPointerException)
    }

    @Test
    fun loadVersionKeepsTheVersion() {
        var name: String? = null
        RemoteConfig.loadVersion().subscribe { name = it.versionName }
        awaitMain { name != null }
        assertEquals("1.2.0", VersionStore.getInstance().getVersion()!!.versionName)
    }

    @Test
    fun resolveHostTakesASingleHostAsItIs() {
        setRemote("_hl", "https://single.example")
        assertEquals("https://single.example", RemoteConfig.resolveHost().toBlocking().first())
        assertEquals("https://single.example", RemoteConfig.getHost())
        // A single entry is taken as it is and is announced exactly once on the bus.
        assertEquals(listOf("https://single.example"), hostsChanged)
    }

    @Test
    fun resolveHostPingsSeveralAndTakesOneThatAnswers() {
        setRemote("_hl", "https://dead.example,https://panel2.example")
        assertEquals("https://panel2.example", RemoteConfig.resolveHost().toBlocking().first())
        assertEquals("https://panel2.example", RemoteConfig.getHost())
        assertEquals(listOf("https://panel2.example"), hostsChanged)

        setRemote("_hl", "https://dead.example,https://dead2.example")
        // When no listed host answers, resolution falls back to the default host rather than
        // failing.
        assertEquals("https://panel.example", RemoteConfig.resolveHost().toBlocking().first())
    }

    @Test
    fun shouldRetryRefreshRefreshesOtherHostsAtTheThreshold() {
        setRemote("_hl", "https://panel.example,https://panel2.example")
        val refreshed = CountDownLatch(1)
        // The first two calls return false. The third reaches the threshold, returns true and
        // starts a refresh, which later runs the callback and leaves panel2 as the host.
        assertFalse(RemoteConfig.shouldRetryRefresh { refreshed.countDown() })
        assertFalse(RemoteConfig.shouldRetryRefresh { refreshed.countDown() })
        assertTrue(RemoteConfig.shouldRetryRefresh { refreshed.countDown() })
        assertTrue(refreshed.await(10, TimeUnit.SECONDS))
        assertEquals("https://panel2.example", RemoteConfig.getHost())
    }

    @Test
    fun loadProxyListEmitsTheLinesOfBothLists() {
        val lines = ArrayList<String>()
        var done = false
        RemoteConfig.loadProxyList().subscribe({ lines.addAll(it) }, { throw it }, { done = true })
        awaitMain { done }
        // The package name appears once in each list, so two matching lines show that both lists
        // were emitted.
        assertEquals(2, lines.count { it == "org.telegram.messenger" })
    }
}
