package com.lorsalin.blindBox

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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

    /** New users who sign up on the stand-in through the inviter's link: one assist value (助力值) each for the inviter. */
    fun invite(inviterId: String?, vararg phones: String) = phones.forEach {
        post("/auth/getAuthCode", mapOf("phone" to it, "authCodeType" to "0"))
        post("/loginByApp", mapOf("phone" to it, "authCode" to smsCode(it), "shareUserId" to inviterId))
    }

    /** Saves an address on the stand-in (Guangdong: free shipping; Xinjiang: remote, with freight) and returns its id. */
    fun saveAddress(token: String, name: String, remote: Boolean, isDefault: String = "0"): String {
        val a = if (remote) listOf("650000", "新疆维吾尔自治区", "650100", "乌鲁木齐市", "650102", "天山区")
        else listOf("440000", "广东省", "440300", "深圳市", "440305", "南山区")
        post("/address/save", mapOf("receiveUserName" to name, "receiveUserPhone" to "13700000000", "isDefault" to isDefault,
            "provinceCode" to a[0], "provinceName" to a[1], "cityCode" to a[2], "cityName" to a[3],
            "districtCode" to a[4], "districtName" to a[5], "addressDetail" to "一号路"), token)
        return post("/address/list", mapOf("pageNum" to "1", "pageSize" to "50"), token).getAsJsonArray("rows")
            .map { it.asJsonObject }.first { it.get("receiveUserName").asString == name }.get("id").asString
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

    protected val app get() = RuntimeEnvironment.getApplication()

    /** Runs what is due on the main looper (LuckyJobsTest lets time pass instead, its frames being paused). */
    protected open fun runDue() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds: the app's network callbacks arrive there. */
    protected fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            runDue()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** True once no call of the app (to the path, if one is given) is in flight, and their answers have run on the main looper. */
    protected fun answered(path: String? = null): Boolean {
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        val pending = (calls.runningCalls() + calls.queuedCalls()).any { path == null || it.request().url().encodedPath() == path }
        if (!pending) runDue()
        return !pending
    }

    protected fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /** Starts the screen an intent names, as the system would, and lays it out. */
    protected fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { settle(it.window.decorView) }
    }

    protected inline fun <reified T : Activity> open(vararg extras: Pair<String, String>): T =
        start(Intent(app, T::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })

    protected fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun Activity.text(id: Int) = window.decorView.text(id)

    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Runs what is due and lays the window out at the screen's size. */
    protected fun settle(root: View) {
        runDue()
        val m = app.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, m.widthPixels, m.heightPixels)
    }

    /** The item view at an adapter position, scrolled into view. */
    protected fun item(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        settle(rv.rootView)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    protected fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { item(rv, it) }

    /** Answers the latest confirm dialog (universal_dialog), after checking its question. */
    protected fun confirm(question: String, yes: Boolean = true) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(question, dialog.findViewById<TextView>(R.id.tvMsg).text.toString())
        dialog.findViewById<View>(if (yes) R.id.btn_pos else R.id.btn_neg).performClick()
    }

    protected fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil("a toast") { ShadowToast.shownToastCount() > 0 }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Alipay can't pay here: the toast starts with 支付失败, and a failure names the toast that came instead. */
    protected fun assertPaymentFailed(toast: String) = assertTrue("toast: $toast", toast.startsWith("支付失败"))

    protected fun pullToRefresh(layout: View) {
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f))
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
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
