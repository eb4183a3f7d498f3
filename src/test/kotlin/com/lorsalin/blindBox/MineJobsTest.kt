/*
 * Robolectric tests drive the app's 我的 tab as a signed-in or signed-out user, seeding data through
 * Backend first and then checking both the screens and what Backend holds afterwards. myPage
 * launches the main screen and switches tabs, and the other helpers are built on it: tap clicks
 * views by their text, clickAndOpen starts whatever activity a click asks for, dialogTexts reads
 * the latest showing dialog, and assertPaged walks a paged list to its end. The scanner is fed
 * through the JVM-wide system property zbar.scan.text, which scan sets before its tap and the
 * @After method clears. Some tests also reset process-wide state, such as toasts, a permission
 * library's flag, storage and settings shadows, because that state outlives a single test.
 */
package com.lorsalin.blindBox

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorsalin.blindBox.Fragment.MineFragment
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.LuckyBox.LuckyOrderActivity
import com.lorsalin.blindBox.Mine.MineOrderActivity
import com.lorsalin.blindBox.Mine.PersonalInformationActivity
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class MineJobsTest : AppTest() {
    /**
     * System properties belong to the whole JVM and outlive a test, so the value scan sets is
     * removed after every test rather than carried into the next one.
     */
    @After
    fun noScan() {
        System.clearProperty("zbar.scan.text")
    }

    /** The main screen switched to the 我的 tab as a user taps it; its page once userInfo has filled the name when signed in. */
    private fun myPage(signedIn: Boolean = true): View {
        // The cast is needed because the fragments are reached through supportFragmentManager.
        val main = launchToMainScreen().get() as FragmentActivity
        // The wait comes before the tap and before the lookup below, which uses first and would
        // throw NoSuchElementException while no MineFragment is added yet.
        waitUntil("the tabs") { main.supportFragmentManager.fragments.any { it is MineFragment } }
        tap(main.window.decorView, "我的")
        // The !! expects the fragment to have created its view by the time the tab has been
        // tapped.
        val page = main.supportFragmentManager.fragments.first { it is MineFragment }.view!!
        // 请登录 is the placeholder a signed-out page shows (the signed-out test asserts it), so a
        // signed-in caller waits until a real name replaces both it and the empty text; signed-out
        // callers skip the wait because the name never changes.
        if (signedIn) waitUntil("my name") { page.text(R.id.tvUserName).let { it.isNotEmpty() && it != "请登录" } }
        return page
    }


    /** Taps the shown text as a user would: the nearest clickable view holding it gets the click. */
    private fun tap(root: View, label: String) {
        // The search matches only the whole text, and the loop climbs parents until one is
        // clickable, so a label inside a clickable tab layout gives that layout the click. If no
        // ancestor is clickable, the climb reaches the window's root, whose parent is not a View,
        // and the cast throws.
        var v: View = find(root, label) ?: error("no $label")
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        waitUntil { true }
    }

    /**
     * Depth-first and in child order, this returns the first TextView whose entire text equals the
     * label, so 我的 does not match a longer text that contains it; it gives null when nothing
     * matches.
     */
    private fun find(v: View, label: String): View? = when {
        v is TextView && v.text.toString() == label -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), label) }.firstOrNull()
        else -> null
    }

    /**
     * The click must start an activity; the intent it records is then started, and the new
     * activity is returned for the caller to read.
     */
    private fun clickAndOpen(root: View, id: Int): Activity {
        root.findViewById<View>(id).performClick()
        return start(nextStarted())
    }

    /**
     * This gives an empty list when no dialog has been shown or the latest one is no longer
     * showing, so callers can test membership with in and never handle null.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { shownTexts(it.window!!.decorView) }.orEmpty()

    /** A paged list: the first page holds 20 rows, scrolling to its end loads the rest, and paging then ends. */
    private fun assertPaged(screen: Activity, all: Int) {
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The adapter holds one item beyond the data rows, the load-more footer, so 21 rows show
        // as an itemCount of 22.
        val rows = { list.adapter!!.itemCount - 1 }
        waitUntil("the first page") { rows() == 20 }
        // With 20 rows, position 20 is the footer, and scrolling it into view is what asks for the
        // next page.
        list.scrollToPosition(20)
        waitUntil("the next page") { rows() == all }
        // After the second page the footer sits at position all, e.g. 21, and it must be on screen
        // for its end view to count as shown.
        list.scrollToPosition(all)
        waitUntil("the end of the list") { list.findViewById<View>(R.id.load_more_load_end_view)?.isShown == true }
        assertEquals(all, rows())
        // The list goes back to the top so that callers reading shownTexts see the newest rows,
        // such as the 0030 invitee in the invite test.
        list.scrollToPosition(0)
        waitUntil { true }
    }

    /**
     * The user id is read from the userInfo answer for this token; a missing data object or userId
     * field throws here rather than in the test.
     */
    private fun userId(token: String) = Backend.post("/user/userInfo", null, token).getAsJsonObject("data").get("userId").asString

    /** Holds the text up to the scanner stand-in and taps 积分兑换. */
    private fun scan(page: View, text: String) {
        // The property has to be set before the click, because the click is what starts the scan.
        System.setProperty("zbar.scan.text", text)
        page.findViewById<View>(R.id.tvPointsExchange).performClick()
    }

    @Test
    fun inviteRecordAndAssistHistoryListEveryInviteeAcrossPages() {
        val token = Backend.signIn("13718000001")
        val id = userId(token)
        // The range 10..30 is inclusive, so 21 invitees are created, from 13718000010 to
        // 13718000030: one full page of 20 and one more row.
        for (n in 10..30) Backend.invite(id, "137180000$n")

        val invites = clickAndOpen(myPage(), R.id.tvInvite)
        waitUntil("the counts") { invites.text(R.id.tvAll) == "总计：21" }
        assertEquals("剩余：21", invites.text(R.id.tvRemain))
        assertPaged(invites, 21)
        // Names and masked phones follow each invitee's last four digits, e.g. 13718000030 is
        // shown as 用户0030 and 137****0030, and the newest invitee is listed first.
        assertTrue(shownTexts(invites.window.decorView).containsAll(listOf("用户0030", "137****0030", "未消费", "用户0029")))

        // The assist history is opened from the invite screen, not from the 我的 page.
        val assist = clickAndOpen(invites.window.decorView, R.id.tvAuxiliaryDetails)
        assertPaged(assist, 21)
        assertTrue(shownTexts(assist.window.decorView).containsAll(listOf("邀请好友用户0030", "+", "21", "邀请好友用户0029", "20")))
    }

    @Test
    fun pointsHistoryListsEveryPointsChangeAcrossPages() {
        val token = Backend.signIn("13719000001")
        // One code use, then ten orders that are each created and cancelled, makes 1 + 10 × 2 = 21
        // history rows, one more than a page.
        Backend.post("/user/useQrcode", mapOf("code" to "PTS1000C"), token)
        val address = Backend.saveAddress(token, "李四", remote = true)
        repeat(10) {
            val order = Backend.post("/order/create", mapOf("productId" to "3", "amount" to "1", "addressId" to address), token)
            Backend.post("/order/cancel", mapOf("id" to order.get("orderId").asString), token)
        }

        val points = clickAndOpen(myPage(), R.id.tvIntegralDetails)
        assertPaged(points, 21)
        val texts = shownTexts(points.window.decorView)
        // Cancellations come last, so the first order row from the top is expected to be a refund
        // of points.
        assertTrue(texts.first { it.startsWith("订单") }.endsWith("退还积分"))
        assertTrue(texts.containsAll(listOf("兑换商品：定制马克杯", "+", "800", "1000", "-", "200")))
        // Each row's description starts at the row's left, with the amount at the right.
        val row = points.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0)
        // A child's left is measured inside its row, so equality with the row's left padding means
        // nothing is laid out before tvMoney.
        assertEquals(row.paddingLeft, row.findViewById<View>(R.id.tvMoney).left)
    }

    @Test
    fun scanningAPointsCodeAddsItsPointsOnceAndScanningItAgainShowsTheUsedDialog() {
        Backend.signIn("13720000001")
        val page = myPage()
        // The first scan of this code is expected to credit 500 points and to announce it in a
        // dialog.
        scan(page, "https://shop.example/qr?type=1&code=PTS500B")
        waitUntil("the new balance") { page.text(R.id.tvBalance) == "积分余额：500" }
        assertTrue("获得500积分" in dialogTexts())

        // The identical text is scanned again; the balance must stay at 500 and a dialog must say
        // the code was already used.
        scan(page, "https://shop.example/qr?type=1&code=PTS500B")
        waitUntil("the used dialog") { "该积分二维码已被使用" in dialogTexts() }
        assertEquals("积分余额：500", page.text(R.id.tvBalance))
    }

    @Test
    fun myPageShowsTheUserAndBothOrderBadgesAndItsShortcutsOpenTheOrders() {
        val token = Backend.signIn("13721000001")
        val id = userId(token)
        // Two invitees here give the assist balance of 1 that the page shows below.
        Backend.invite(id, "13721000002", "13721000003")
        val address = Backend.saveAddress(token, "李四", remote = true)
        // One product order and one free lottery order are each expected to put a badge of 1 on
        // their bar.
        Backend.post("/order/create", mapOf("productId" to "2", "amount" to "1", "addressId" to address), token)
        Backend.post("/lotteryOrder/createOrder", mapOf("lotteryId" to "3", "amount" to "1", "addressId" to address, "isFree" to "1"), token)

        val page = myPage()
        assertEquals("用户0001", page.text(R.id.tvUserName))
        assertEquals("积分余额：0", page.text(R.id.tvBalance))
        assertEquals("助力值余额：1", page.text(R.id.tvZhuLiZhi))
        val orders = page.findViewById<View>(R.id.orderEasyNavigationBar)
        val lucky = page.findViewById<View>(R.id.luckyNavigationBar)
        waitUntil("the badges") { "1" in shownTexts(orders) && "1" in shownTexts(lucky) }

        tap(orders, "待发货")
        // nextStartedActivity also removes the intent it returns, so the next check sees only the
        // intent started by the following tap.
        shadowOf(app).nextStartedActivity.let {
            assertEquals(MineOrderActivity::class.java.name, it.component!!.className)
            assertEquals("10", it.getStringExtra("orderStatus"))
        }
        tap(lucky, "待处理")
        shadowOf(app).nextStartedActivity.let {
            assertEquals(LuckyOrderActivity::class.java.name, it.component!!.className)
            assertEquals("5", it.getStringExtra("orderStatus"))
        }
        page.findViewById<View>(R.id.rlOrderAll).performClick()
        // The all-orders entry passes the literal orderStatus as its value; the order screen is
        // opened the same way elsewhere to list every status.
        assertEquals("orderStatus", shadowOf(app).nextStartedActivity.getStringExtra("orderStatus"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, as a device decodes and compresses them
    fun aUserWithoutAvatarPicksUploadsAndSavesOneWithANewNickname() {
        val token = Backend.signIn("13722000001")
        val profile = clickAndOpen(myPage(), R.id.llInfo)
        assertEquals("用户0001", profile.text(R.id.etName))
        // A user who has never uploaded still gets a drawable, the default avatar.
        assertNotNull("the default avatar", profile.findViewById<ImageView>(R.id.iv_head_portrait).drawable)

        profile.findViewById<View>(R.id.rlAvatar).performClick()
        // AlbumActivity is only recorded as started and never runs, so the test delivers the pick
        // itself through AlbumActivity.sResult below, as the album would.
        assertEquals(AlbumActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A picture larger than the compressor's target, so that the upload must come out smaller.
        val picked = File(app.cacheDir, "picked.png")
        // The test writes a solid 1280 × 960 PNG, larger than the compressor's target, so that the
        // width check at the end can tell whether compression took place.
        picked.outputStream().use { Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = picked.path }))
        // The wait ends when the activity's avatar field holds the path returned by the upload.
        waitUntil("the upload") { "/upload/" in (profile as PersonalInformationActivity).avatar }

        profile.findViewById<TextView>(R.id.etName).setText("小蓝")
        // Toasts are cleared so that the toast read after saving can only come from the save.
        ShadowToast.reset()
        profile.findViewById<View>(R.id.tvSave).performClick()
        waitUntil("saved") { profile.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val user = Backend.post("/user/userInfo", null, token).getAsJsonObject("data")
        assertEquals("小蓝", user.get("nickName").asString)
        // The avatar is fetched back from the URL Backend stored, so the check covers the bytes
        // that were really uploaded.
        val uploaded = URL(user.get("avatar").asString).readBytes()
        // Every JPEG stream begins with the bytes FF D8, its start-of-image marker.
        assertEquals("a JPEG", listOf(0xFF.toByte(), 0xD8.toByte()), uploaded.take(2))
        assertTrue(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size).width < 1280)
    }

    @Test
    fun customerServiceShowsThePhoneToCopyAndSavesTheQrImage() {
        // PermissionX runs one request flow at a time, process-wide: one left unanswered by an earlier test would block this one.
        Class.forName("com.permissionx.guolindev.request.PermissionBuilder").getDeclaredField("inRequestFlow")
            .apply { isAccessible = true }.setBoolean(null, false)
        // The user has granted what the app asks for: storage, and the update check's overlay and installs, so that flow ends at start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Overlay and install permission are granted so that the update check's flow finishes at
        // start instead of waiting on the user.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // no camera folder yet: the save makes it
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
        Backend.signIn("13723000001")
        val page = myPage()
        // The click is repeated on every check, so the test does not rely on how many clicks it
        // takes before the dialog shows the phone number.
        waitUntil("the customer service dialog") {
            page.findViewById<View>(R.id.tvCustomerService).performClick()
            "400-800-1234" in dialogTexts()
        }
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.window!!.decorView, "复制")
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        // Copying must put the number itself on the clipboard, not only show the toast.
        assertEquals("400-800-1234", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // The save button is only tapped once the QR drawable has loaded.
        waitUntil("the QR image") { dialog.findViewById<ImageView>(R.id.ivQrCodeWe).drawable != null }

        tap(dialog.window!!.decorView, "保存二维码")
        waitUntil("the save") { ShadowToast.getTextOfLatestToast() == "图片保存成功！" }
        // A successful save is expected to dismiss the dialog.
        assertFalse(dialog.isShowing)
        // The folder did not exist before, so exactly one file in it means the save created both
        // the folder and the image.
        assertEquals(1, camera.list()!!.size)
    }

    @Test
    fun signedOutMyPageShowsPlaceholdersAndEveryGatedEntryAsksForLogin() {
        val page = myPage(signedIn = false)
        assertEquals("请登录", page.text(R.id.tvUserName))
        assertEquals("积分余额：--", page.text(R.id.tvBalance))
        assertEquals("助力值余额：--", page.text(R.id.tvZhuLiZhi))
        // Every one of these six entries must send a signed-out user to login instead of opening
        // its own screen.
        for (id in listOf(R.id.llInfo, R.id.tvIntegralDetails, R.id.tvPointsExchange, R.id.tvInvite, R.id.tvCustomerService, R.id.rlOrderAll)) {
            page.findViewById<View>(id).performClick()
            // Each click's intent is consumed here, so every pass of the loop checks only the
            // intent from its own click.
            val next = shadowOf(app).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, next.component!!.className)
            assertEquals("true", next.getStringExtra("type"))
        }
    }

    @Test
    fun aScanThatIsNoPointsCodeOrAnUnknownCodeShowsItsMessage() {
        Backend.signIn("13720000002")
        val page = myPage()
        // These three texts are rejected on the device without a request: a wrong type, text that
        // is not a code at all, and an empty string. That is why the toast is read at once, with
        // no wait, after each reset.
        for (text in listOf("https://shop.example/qr?type=2&code=PTS100A", "hello", "")) {
            ShadowToast.reset()
            scan(page, text)
            assertEquals("请扫描myCards的积分二维码,如有疑问请联系客服。", ShadowToast.getTextOfLatestToast())
        }
        // Text with type=1 is treated as a points code and sent on, so the answer about the
        // unknown code only arrives later, hence the wait.
        scan(page, "type=1&code=NOSUCHCODE")
        waitUntil("the stand-in's message") { ShadowToast.getTextOfLatestToast() == "二维码无效" }
    }

    @Test
    fun savingAProfileWithoutNicknameShowsTheMessageAndStaysOpen() {
        Backend.signIn("13722000002")
        val profile = clickAndOpen(myPage(), R.id.llInfo)
        // An empty nickname must stop the save on the device: the message shows and the screen
        // stays open.
        profile.findViewById<TextView>(R.id.etName).setText("")
        profile.findViewById<View>(R.id.tvSave).performClick()
        waitUntil("the message") { ShadowToast.getTextOfLatestToast() == "请输入昵称" }
        assertFalse(profile.isFinishing)
    }
}
