package com.lorsalin.blindBox

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/** Starts the backend stand-in (stubs/backend) once per test run and reads the SMS codes from its log. */
object Backend {
    private val log = File("target/backend.log")

    @Synchronized
    fun start() {
        if (listening()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-cp", "target/backend-classes", "stub.backend.BackendServer")
            .redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 30_000
        while (!log.readText().contains("READY")) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { "backend did not start: " + log.readText() }
            Thread.sleep(100)
        }
    }

    fun smsCode(phone: String, type: String = "0"): String =
        log.readLines().last { it.startsWith("SMS $phone $type ") }.substringAfterLast(' ')

    private fun listening() = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
        true
    } catch (e: Exception) {
        false
    }
}

/** Runs the main looper until the condition holds: the app's network callbacks arrive there. */
fun waitUntil(what: String = "condition", timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** Launches the app as a launcher would: the launcher activity from the manifest, then the screen it hands over to. */
fun launchToMainScreen(): ActivityController<out Activity> {
    Backend.start()
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    Robolectric.buildActivity(activityClass(launch), launch).setup()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val next = shadowOf(app).nextStartedActivity
    return Robolectric.buildActivity(activityClass(next), next).setup()
}

@Suppress("UNCHECKED_CAST")
private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>

/** The texts a view tree shows, in drawing order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
