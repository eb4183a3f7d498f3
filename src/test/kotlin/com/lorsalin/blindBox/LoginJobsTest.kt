/*
 * Drives the login-related screens under Robolectric against the backend that Backend starts. It
 * covers the privacy agreement on first launch, login by SMS code, by password and by WeChat with
 * referrers, password reset and change, registration, the settings page, logout, and the checks
 * each screen makes on its input. Accounts and codes are made directly on the backend through
 * Backend.post and Backend.smsCode, bypassing the app. Results are checked in three places: the
 * toasts, the token and userId saved in MySharedPreferences, and what the backend itself answers.
 */
package com.lorsalin.blindBox

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.Login.BindPhoneActivity
import com.lorsalin.blindBox.Login.ForgetPassWordActivity
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.Login.RegisterActivity
import com.lorsalin.blindBox.Login.WebActivity
import com.lorsalin.blindBox.Mine.QuestionActivity
import com.lorsalin.blindBox.Mine.SettingActivity
import com.lorsalin.blindBox.Utils.MyPreferences
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.tencent.tauth.Tencent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class LoginJobsTest : AppTest() {
    @Before
    fun forgetTheAgreement() {
        // MyPreferences keeps the first Application it is given; each test here has a new one.
        MyPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Unlike AppTest.open this one takes the class as a value; it builds the intent and hands it
     * to the overload below.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T =
        open(Intent(app, cls).apply { extras.forEach { putExtra(it.first, it.second) } })

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().windowFocusChanged(true).get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Each call pops the next started intent, so two calls in a row see two different starts, and
     * null means none is left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    private fun pref(key: String) = MySharedPreferences.getValueByKey(app, key)

    /**
     * Passes as soon as the latest toast has exactly this text; because nothing is reset here, an
     * earlier toast with the same text also satisfies it.
     */
    private fun toast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Taps the screen's code button and reads the code the stand-in sent. */
    private fun Activity.requestCode(button: Int, phone: String, type: String): String {
        click(button)
        toast("验证码已发送")
        // The code is read only after the 验证码已发送 toast, so the backend has answered and logged it;
        // smsCode takes the last log line for this phone and type.
        return Backend.smsCode(phone, type)
    }

    /**
     * Turns a code into a different six-digit one: 123456 becomes 123457 and 999999 wraps to
     * 000000, so it never equals the code that was sent.
     */
    private fun wrong(code: String) = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

    /** An account made on the stand-in alone (SMS code, optional password): its token and user id. */
    private fun account(phone: String, password: String = ""): Pair<String, String> {
        // The code request comes first so that smsCode finds a type-0 line for this phone when the
        // login below asks for it.
        Backend.post("/auth/getAuthCode", mapOf("phone" to phone, "authCodeType" to "0"))
        val a = Backend.post("/loginByApp", mapOf("phone" to phone, "authCode" to Backend.smsCode(phone), "password" to password))
        return a.get("token").asString to a.getAsJsonObject("userInfo").get("userId").asString
    }

    private fun passwordLogin(phone: String, password: String): JsonObject =
        Backend.post("/loginByApp", mapOf("phone" to phone, "password" to password))

    /**
     * The invite list's total; the tests expect it to rise by one for each referred sign-up.
     */
    private fun invitesOf(token: String) = Backend.post("/invite/list", mapOf("pageNum" to "1", "pageSize" to "20"), token).get("total").asInt

    /** Waits for a login to store the token, then checks the main screen opened and the user id is the stand-in's. */
    private fun loggedIn(screen: Activity): String {
        waitUntil("the token") { pref("token") != null }
        val token = pref("token")!!
        // started() pops the next start here, so this check must run before anything else starts a
        // screen.
        assertEquals(FragmentCusActivity::class.java.name, started()!!.component!!.className)
        // The login screen must have finished itself after handing over to the main screen.
        assertTrue(screen.isFinishing)
        assertEquals(pref("userId"), Backend.post("/user/userInfo", null, token).getAsJsonObject("data").get("userId").asString)
        return token
    }

    @Test
    @Config(instrumentedPackages = ["com.umeng"]) // Umeng's classes lack the stack maps a JVM verifies; instrumenting adds them
    fun firstLaunchShowsTheAgreementWhoseLinksOpenTheProtocolsAndAgreeingStoresItAndStartsUmeng() {
        // Clears the SDK's permission flag so that, when the wait below sees it true again, the
        // change can only have come from agreeing.
        val granted = Tencent::class.java.getDeclaredField("sPermissionGranted").apply { isAccessible = true }
        granted.setBoolean(null, false)
        launchToMainScreen()
        val dialog = ShadowDialog.getLatestDialog()
        val msg = dialog.findViewById<TextView>(R.id.tvMsg)
        val links = (msg.text as Spanned).getSpans(0, msg.text.length, ClickableSpan::class.java)
        // Clicking each span in turn must start a screen whose title extra names that document, in
        // this order.
        assertEquals(listOf("用户协议", "隐私政策"), links.map { it.onClick(msg); started()!!.getStringExtra("title") })

        dialog.findViewById<View>(R.id.btn_pos).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(MyPreferences.getInstance(app).hasAgreePrivacyAgreement())
        waitUntil("Umeng's init") { granted.getBoolean(null) }

        // With the agreement now stored, a fresh main screen must open without any dialog.
        ShadowDialog.reset()
        Robolectric.buildActivity(FragmentCusActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusingTheAgreementClosesTheAppAndStoresNothing() {
        val main = launchToMainScreen().get()
        // btn_neg refuses the agreement; the main screen must finish and nothing may be stored as
        // agreed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_neg).performClick()
        assertTrue(main.isFinishing)
        assertFalse(MyPreferences.getInstance(app).hasAgreePrivacyAgreement())
    }

    @Test
    fun loginBySmsCodeWithTheClipboardReferrerAndByPassword() {
        // The inviter exists only on the backend; its id goes on the clipboard after myCardsId:,
        // and the invite count checked after login shows the login screen took it as the referrer.
        val (inviterToken, inviterId) = account("13702000001")
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(null, "myCardsId:$inviterId"))
        val phone = "13702000002"
        val login = open(LoginActivity::class.java, "type" to "true")
        login.type(R.id.et_login_phone, phone)
        val code = login.requestCode(R.id.tv_obtain_verification, phone, "0")
        val countdown = login.findViewById<TextView>(R.id.tv_obtain_verification)
        // Right after sending, the button shows a countdown ending in 秒 and ignores taps.
        assertTrue(countdown.text.endsWith("秒") && !countdown.isClickable)
        login.type(R.id.et_Obtain, code)
        login.click(R.id.tvGoLogin)
        // Without the agreement ticked, the login stops at once with this toast and makes no
        // request.
        assertEquals("请阅读并勾选下方协议", ShadowToast.getTextOfLatestToast())
        login.click(R.id.ivXuanZhong)
        login.click(R.id.tvGoLogin)
        val first = loggedIn(login)
        assertEquals(1, invitesOf(inviterToken))

        // Clearing the token lets loggedIn wait for the second login to store a new one.
        MySharedPreferences.remove(app, "token")
        val again = open(LoginActivity::class.java, "type" to "false")
        // Switches the screen to password mode before the password field is filled.
        again.click(R.id.tvPassWordLogin)
        again.type(R.id.et_login_phone, "13800000000")
        again.type(R.id.et_login_pass, "abc12345")
        again.click(R.id.ivXuanZhong)
        again.click(R.id.tvGoLogin)
        // The password account is a different user, so its token must differ from the first
        // login's.
        assertNotEquals(first, loggedIn(again))
        // a caller that puts no type opens the screen all the same
        assertFalse(open(LoginActivity::class.java).isFinishing)
    }

    @Test
    fun weChatLoginBindsANewAccountsPhoneWithTheIpReferrerThenLogsStraightIn() {
        val (inviterToken, inviterId) = account("13703000001")
        // This request makes the backend record the inviter for the caller's IP, which the login
        // screen then picks up as its referrer; the finally block resets it to 0.
        URL("https://api.example/share?userId=$inviterId").readText()
        // Registering a package under WeChat's package name makes the app's installed check pass.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // Carries the openid for the WeChat login in this test and is cleared in finally, so later
        // tests do not inherit it.
        System.setProperty("umeng.weixin.openid", "wx-13703000002")
        try {
            val login = open(LoginActivity::class.java, "type" to "true")
            waitUntil("the referrer") { login.shareUserId == inviterId }
            login.click(R.id.ivXuanZhong)
            login.click(R.id.ivLogin)
            // peek leaves the intent in place so that started() on the next line can take it.
            waitUntil("the bind screen") { shadowOf(app).peekNextStartedActivity() != null }
            val bind = open<BindPhoneActivity>(started()!!)
            assertEquals(inviterId, bind.shareUserId)
            val phone = "13703000002"
            bind.type(R.id.et_register_phone, phone)
            bind.type(R.id.et_obtain, bind.requestCode(R.id.tvObtainVerification, phone, "0"))
            bind.click(R.id.tvGoRegister)
            // loggedIn returns the token, but it is the stored user id that the second login below
            // has to match.
            val userId = loggedIn(bind).let { pref("userId") }
            assertEquals(1, invitesOf(inviterToken))

            MySharedPreferences.remove(app, "token")
            // A second WeChat login with the same openid must skip the bind screen and end as the
            // same user.
            val again = open(LoginActivity::class.java, "type" to "true")
            again.click(R.id.ivXuanZhong)
            again.click(R.id.ivLogin)
            loggedIn(again)
            assertEquals(userId, pref("userId"))
        } finally {
            System.clearProperty("umeng.weixin.openid")
            URL("https://api.example/share?userId=0").readText()
        }
    }

    /** Fills a password screen (forgotten, change or register) and taps its button. */
    private fun Activity.newPassword(phone: String, codeType: String, password: String, again: String = password) {
        // codeType is the SMS type the backend logs: the tests pass 0 when registering, 2 for a
        // forgotten password and 3 for a change from settings.
        type(R.id.et_register_phone, phone)
        type(R.id.et_obtain, requestCode(R.id.tvObtainVerification, phone, codeType))
        type(R.id.et_register_pass, password)
        type(R.id.et_ok_register_pass, again)
        click(R.id.tvGoRegister)
    }

    @Test
    fun aForgottenPasswordIsResetWithAnSmsCode() {
        val phone = "13704000001"
        account(phone, "old12345")
        val screen = open(ForgetPassWordActivity::class.java, "title" to "忘记密码")
        assertEquals("忘记密码", screen.findViewById<TextView>(R.id.textView3).text)
        screen.newPassword(phone, "2", "new12345")
        toast("密码重置成功")
        // After a successful reset the screen closes itself.
        assertTrue(screen.isFinishing)
        assertEquals(200, passwordLogin(phone, "new12345").get("code").asInt)
        // The old password must now be refused with 密码错误.
        assertEquals("密码错误", passwordLogin(phone, "old12345").get("msg").asString)
    }

    @Test
    fun aLoggedInUserChangesThePasswordFromSettings() {
        val phone = "13705000001"
        Backend.signIn(phone)
        // The settings row starts ForgetPassWordActivity, which shows the 修改密码 title on this
        // route.
        open(SettingActivity::class.java).click(R.id.tvModifyPassword)
        val screen = open<ForgetPassWordActivity>(started()!!)
        assertEquals("修改密码", screen.findViewById<TextView>(R.id.textView3).text)
        screen.newPassword(phone, "3", "chg12345")
        toast("密码修改成功")
        assertTrue(screen.isFinishing)
        assertEquals(200, passwordLogin(phone, "chg12345").get("code").asInt)
    }

    @Test
    fun registerWithPhoneCodeAndPasswordOnceTheAgreementIsTicked() {
        val phone = "13706000001"
        val screen = open(RegisterActivity::class.java)
        screen.newPassword(phone, "0", "reg12345")
        // The first tap comes before the agreement is ticked, so it stops at this toast;
        // rlXuanZhong ticks it and the second tap registers.
        assertEquals("请同意《My Cards潮玩用户协议》、《My Cards潮玩隐私政策》", ShadowToast.getTextOfLatestToast())
        screen.click(R.id.rlXuanZhong)
        screen.click(R.id.tvGoRegister)
        waitUntil("the token") { pref("token") != null }
        assertEquals(FragmentCusActivity::class.java.name, started()!!.component!!.className)
        assertEquals(200, passwordLogin(phone, "reg12345").get("code").asInt)
    }

    @Test
    fun settingsShowTheFaqAndTheProtocolsAndCancelTheAccount() {
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.tvCancel)
        // Before signing in, the cancel row only starts a screen with type "true"; after the
        // sign-in below, the same row asks to cancel the account.
        assertEquals("true", started()!!.getStringExtra("type"))
        val token = Backend.signIn("13724000001")
        settings.click(R.id.tvQuestion)
        val faq = open<QuestionActivity>(started()!!)
        val list = faq.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("the questions") { list.adapter!!.itemCount > 1 }
        // Lays the FAQ window out at a fixed 720×1520 so the RecyclerView creates the row views
        // that shownTexts reads.
        faq.window.decorView.apply { measure(0, 0); layout(0, 0, 720, 1520) }
        assertTrue(shownTexts(list).contains("如何获得积分？"))

        for ((row, title) in listOf(R.id.tvYinSi to "隐私政策", R.id.tvXieYi to "用户协议")) {
            settings.click(row)
            val page = open<WebActivity>(started()!!)
            // The title is set after the screen opens, so the test waits for it rather than
            // checking at once.
            waitUntil("the $title page") { page.findViewById<TextView>(R.id.tvTitle).text == title }
        }

        settings.click(R.id.tvCancel)
        // Confirming clears the token, returns to the main screen, and from then on the backend
        // answers the old token with 401.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        toast("账号已注销")
        assertNull(pref("token"))
        assertEquals(FragmentCusActivity::class.java.name, started()!!.component!!.className)
        assertEquals(401, Backend.post("/user/userInfo", null, token).get("code").asInt)
    }

    @Test
    fun logOutFromMyPageCallsTheServerAndOpensTheLoginScreen() {
        val token = Backend.signIn("13725000001")
        val main = Robolectric.buildActivity(FragmentCusActivity::class.java).setup().get()
        // The click goes to the label's grandparent, the view in the bar that handles the tab tap.
        val bar = main.findViewById<View>(R.id.navigationBar)
        (bar.findViewWithText("我的").parent.parent as View).performClick()
        // A call the server takes after the logout would be refused, and its toast would come after 退出成功.
        waitUntil("my page and its answers") { main.findViewById<View>(R.id.tvLogout)?.isShown == true && answered() }
        main.click(R.id.tvLogout)
        toast("退出成功")
        assertNull(pref("token"))
        assertNull(pref("userId"))
        val login = started()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // After logout the login screen is started with type "false", the same extra the password
        // login above uses.
        assertEquals("false", login.getStringExtra("type"))
        assertEquals(401, Backend.post("/user/userInfo", null, token).get("code").asInt)
    }

    /** Taps a button and checks the toast that the screen's own check shows at once. */
    private fun Activity.refused(button: Int, message: String) {
        click(button)
        // Reads the latest toast without waiting, so it fits only checks the screen makes before
        // any request; a leftover toast with the same text would also pass.
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLoginScreenChecksPhoneCodePasswordAndAgreementAndShowsTheStandInsRefusals() {
        val login = open(LoginActivity::class.java, "type" to "true")
        login.refused(R.id.tv_obtain_verification, "请输入手机号")
        // Ten digits: enough to get past the empty check but refused as an invalid number.
        login.type(R.id.et_login_phone, "1370800000")
        login.refused(R.id.tv_obtain_verification, "请输入有效手机号")
        login.refused(R.id.tvGoLogin, "请输入有效手机号")
        val phone = "13708000001"
        login.type(R.id.et_login_phone, phone)
        login.refused(R.id.tvGoLogin, "请输入验证码")
        // wrong() shifts the real code by one, so the request reaches the backend, which answers
        // 验证码错误.
        login.type(R.id.et_Obtain, wrong(login.requestCode(R.id.tv_obtain_verification, phone, "0")))
        login.click(R.id.ivXuanZhong)
        login.click(R.id.tvGoLogin)
        toast("验证码错误")

        login.click(R.id.tvPassWordLogin)
        login.refused(R.id.tvGoLogin, "请输入密码")
        // Five characters, one below the six-character minimum.
        login.type(R.id.et_login_pass, "abc12")
        login.refused(R.id.tvGoLogin, "密码必须为6-18位")
        // A valid phone with a wrong password reaches the backend, which answers 密码错误.
        login.type(R.id.et_login_phone, "13800000000")
        login.type(R.id.et_login_pass, "abc99999")
        login.click(R.id.tvGoLogin)
        toast("密码错误")
        // No WeChat package is registered in this test, so the WeChat button stops at the install
        // check.
        login.refused(R.id.ivLogin, "您的设备未安装微信客户端")
        assertNull(pref("token"))
        assertFalse(login.isFinishing)
    }

    @Test
    fun aNewPasswordMustBeLettersAndDigitsTypedTwiceAndTheCodeMustBeTheOneSent() {
        val phone = "13708000011"
        account(phone, "old12345")
        val screen = open(ForgetPassWordActivity::class.java, "title" to "忘记密码")
        screen.type(R.id.et_register_phone, phone)
        // Each row is password, confirmation and expected toast: too short, letters only, symbols
        // mixed in, then a confirmation that differs by one digit; each is refused at once, before
        // any request.
        for ((password, again, message) in listOf(
            Triple("abc12", "abc12", "密码必须为6-18位"),
            Triple("abcdefgh", "abcdefgh", "密码必须包含数字以及字母"),
            Triple("abc123!@", "abc123!@", "密码必须包含数字以及字母"),
            Triple("abc12345", "abc12346", "两次密码不一致"),
        )) {
            screen.type(R.id.et_register_pass, password)
            screen.type(R.id.et_ok_register_pass, again)
            screen.refused(R.id.tvGoRegister, message)
        }
        screen.type(R.id.et_register_pass, "new12345")
        screen.type(R.id.et_ok_register_pass, "new12345")
        // A valid password pair with a wrong code: the reset must fail, the screen must stay open,
        // and the new password must not log in.
        screen.type(R.id.et_obtain, wrong(screen.requestCode(R.id.tvObtainVerification, phone, "2")))
        screen.click(R.id.tvGoRegister)
        toast("验证码错误")
        assertFalse(screen.isFinishing)
        assertEquals("密码错误", passwordLogin(phone, "new12345").get("msg").asString)

        // An unregistered phone is refused as soon as the code is requested.
        screen.type(R.id.et_register_phone, "13708000012")
        screen.click(R.id.tvObtainVerification)
        toast("该手机号未注册")
    }

    /**
     * findViewsWithText also matches substrings and ignores case, so this keeps only a TextView
     * whose text equals the string exactly, and it throws if none is found.
     */
    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first { it is TextView && it.text == text }
    }
}
