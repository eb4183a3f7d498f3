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
import com.bumptech.glide.request.target.ViewTarget
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.permissionx.guolindev.request.PermissionBuilder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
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

    /** Logs a user in on the stand-in by SMS code and stores the token and user id as the app's login does. */
    fun signIn(phone: String): String {
        post("/auth/getAuthCode", mapOf("phone" to phone, "authCodeType" to "0"))
        val answer = post("/loginByApp", mapOf("phone" to phone, "authCode" to smsCode(phone)))
        val token = answer.get("token").asString
        val app = RuntimeEnvironment.getApplication()
        MySharedPreferences.save(app, "token", token)
        MySharedPreferences.save(app, "userId", answer.getAsJsonObject("userInfo").get("userId").asString)
        return token
    }

    /** A call straight to the stand-in, outside the app, e.g. to set up or check state. */
    fun post(path: String, body: Any?, token: String? = null): JsonObject {
        val connection = URL("https://api.shop.example$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    private fun listening() = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * What every test here shares: the backend stand-in runs, and what a device keeps for one start of the app
 * (Glide's view tag, the default EventBus and its subscribers, PermissionX's one request at a time, the
 * open-page list) is cleared after each
 * test, since Robolectric starts the app anew for every test in one process.
 */
abstract class AppTest {
    @Before
    fun startBackend() = Backend.start()

    @After
    fun clearProcessState() {
        // A late answer would reach the next test's main looper before its application is up.
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        val deadline = System.currentTimeMillis() + 5_000
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").apply { isAccessible = true }.setBoolean(null, false)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        PermissionBuilder::class.java.getDeclaredField("inRequestFlow").apply { isAccessible = true }.setBoolean(null, false)
        (ActivityUtils::class.java.getDeclaredField("activities").apply { isAccessible = true }.get(ActivityUtils) as MutableList<*>).clear()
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
