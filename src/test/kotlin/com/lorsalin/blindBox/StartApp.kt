package com.lorsalin.blindBox

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (README): Robolectric hosts the app. Launches it from its launcher activity against the backend
 * stand-in, waits for the main screen's home page, prints what the screen shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp : AppTest() {
    @Test
    fun start() {
        val main = launchToMainScreen().get()
        val root = main.window.decorView
        waitUntil("the home page") { shownTexts(root).size > 10 }
        println("== " + main.javaClass.simpleName)
        shownTexts(root).forEach { println(it) }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("== dialog")
            shownTexts(dialog.window!!.decorView).forEach { println(it) }
        }
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val file = File(System.getProperty("start.screenshot", "target/start.png")).absoluteFile
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $file")
    }
}
