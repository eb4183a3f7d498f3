/*
 * Starts the app through its launcher activity, then checks that it hands over to
 * FragmentCusActivity and that the shown texts include the three tab labels.
 */
package com.lorsalin.blindBox

import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    @Test
    fun theLauncherActivityHandsOverToTheMainScreenWithItsThreeTabs() {
        val main = launchToMainScreen().get()
        assertTrue(main is FragmentCusActivity)
        val texts = shownTexts(main.window.decorView)
        assertTrue(texts.containsAll(listOf("首页", "LUCKY盒", "我的")))
    }
}
