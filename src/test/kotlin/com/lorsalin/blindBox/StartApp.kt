package com.lorsalin.blindBox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (README): Robolectric hosts the app. Launches it from its launcher activity against the backend
 * stand-in, waits for the main screen's home page and its banners' pictures, prints what the screen shows and
 * writes a screenshot.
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
        waitUntil("the banners' pictures") { listOf(R.id.mBanner, R.id.mBannerGoodLuckBox).all { picturesShown(root.findViewById(it)) } }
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

    /** A hidden banner, or one whose pages on screen all have their pictures. */
    private fun picturesShown(banner: View): Boolean {
        val onScreen = images(banner).filter { it.getGlobalVisibleRect(Rect()) }
        return !banner.isShown || onScreen.isNotEmpty() && onScreen.all { it.drawable != null }
    }

    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }
}
