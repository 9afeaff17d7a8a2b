/*
 * Prints what the main screen shows for a person to read, with almost no assertions: the toolbar
 * title, the bottom tab titles and the texts of each laid-out feed row. The window is then drawn
 * into a PNG; native graphics mode is what lets the view hierarchy render into a real bitmap.
 */
package com.melvalia.video.status.whatsapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start command: starts the stub server and the app's launcher activity under Robolectric,
 * goes on to the main screen, prints what it shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = AppHarness.server()
        try {
            val main = AppHarness.startApp()
            val list = main.findViewById<RecyclerView>(R.id.recyclerViewContents)
            // The server's items come first; the second wait is for the RecyclerView to lay out
            // rows for them.
            AppHarness.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
            AppHarness.waitUntil { list.childCount > 0 }
            println("Toolbar: " + main.findViewById<Toolbar>(R.id.toolbar).title)
            val menu = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
            println("Tabs: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
            // Only laid-out children are printed, not every adapter item.
            for (i in 0 until list.childCount) println("Row: " + texts(list.getChildAt(i)).joinToString(" · "))
            // A screenshot failure is caught and printed so the text output still stands;
            // createBitmap throws when the decor view has zero width or height.
            try {
                val root = main.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: target/start.png")
            } catch (e: Throwable) {
                println("No screenshot: $e")
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Collects non-blank texts depth first, so each row prints its labels in view order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
