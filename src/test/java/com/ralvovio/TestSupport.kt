package com.ralvovio

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.ralvovio.demo.CryptoUtils
import com.ralvovio.demo.KeyEncoder
import com.ralvovio.demo.PrefsStore
import com.ralvovio.demo.R
import com.ralvovio.demo.ui.LoginActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; the stubs answer on other threads meanwhile. */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(20)
    }
}

/** Writes a remote config value as RemoteConfig stores it. */
fun setRemote(key: String, value: String) {
    PrefsStore("_remote_config").putString(KeyEncoder.encode(key), CryptoUtils.encrypt(value))
}

/** Signs the stub's user in through the stand-in login screen, as a user does. */
fun signIn() {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.editEmail).setText("demo@panel.example")
    login.findViewById<EditText>(R.id.editPassword).setText("demo-pass")
    login.findViewById<View>(R.id.btnLogin).performClick()
    awaitMain { login.isFinishing }
}

/** Whether RemoteConfig has stored a value under [key]. */
fun remoteSaved(key: String) = PrefsStore("_remote_config").getString(KeyEncoder.encode(key), null) != null
