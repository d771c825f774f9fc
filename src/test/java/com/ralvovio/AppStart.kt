package com.ralvovio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvovio.demo.R
import com.ralvovio.demo.ui.MainNewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, not part of the test run: opens MainNewActivity against the stubs, waits for
 * the remote config and the panel host, prints what the screen and each page show and writes a
 * screenshot of each page to target/. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainNewActivity::class.java).setup().get()
        awaitMain { remoteSaved("_h") }
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigate)
        println("== ${activity.title}: " + texts(navigation).joinToString(" | "))
        for (index in 0 until navigation.menu.size()) {
            navigation.selectedItemId = navigation.menu.getItem(index).itemId
            awaitMain { true }
            println("== page $index: " + texts(activity.getCurrentFragment()!!.requireView()).joinToString(" | "))
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            File("target/screen-$index.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
