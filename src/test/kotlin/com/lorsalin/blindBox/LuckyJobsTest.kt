/*
 * Runs the app's lucky box screens under Robolectric and checks them against what the backend
 * reports: the box list, box details, paying for draws with points, assist value or cash,
 * recycling and shipping prizes, lucky order handling and the invite poster. Each test first sets
 * up a user and their state with direct Backend calls (sign-in, address, invites, draws,
 * shipping), then opens a screen and waits on waitUntil for its network answers. Frames are paused
 * before every test, so time advances only through runDue, 20 ms per call. Results are read both
 * from views and, through orders and points, from the backend itself.
 */
package com.lorsalin.blindBox

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.android.material.tabs.TabLayout
import com.lorsalin.blindBox.Fragment.GoodLuckyBoxFragment
import com.lorsalin.blindBox.Fragment.LuckyBoxFragment
import com.lorsalin.blindBox.LuckyBox.DeliverOrderActivity
import com.lorsalin.blindBox.LuckyBox.FreeLotteryActivity
import com.lorsalin.blindBox.LuckyBox.LuckyBoxDetailsActivity
import com.lorsalin.blindBox.LuckyBox.LuckyOrderActivity
import com.lorsalin.blindBox.LuckyBox.RecycleOrderActivity
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.View.BarrageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Lucky boxes, draws, prizes, lucky box orders and the invite poster, through the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class LuckyJobsTest : AppTest() {
    /** The view type of a list's empty view (BaseQuickAdapter), which counts as one item. */
    private val EMPTY_ROW = 0x10000555

    /** Frames run only when the test lets time pass, as the details' winners barrage never stops moving. */
    @Before
    fun framesOnlyWhenTimePasses() = ShadowChoreographer.setPaused(true)

    /** Lets time pass, a frame at a time: with frames paused, a pending layout holds back the network callbacks until a frame runs. */
    override fun runDue() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** The screen the app opened last, with the given class and extras. */
    private fun opened(name: String, vararg extras: Pair<String, String>): Intent {
        // nextStarted comes from AppTest and yields the intent of the screen started last.
        val intent = nextStarted()
        // Only the simple class name after the last dot is compared, so the package is not
        // checked.
        assertEquals(name, intent.component!!.className.substringAfterLast('.'))
        // Each extra is read as a string; an extra put under another type reads as null and fails
        // the comparison.
        extras.forEach { assertEquals(it.second, intent.getStringExtra(it.first)) }
        return intent
    }

    /**
     * Depth-first walk that lists the view itself first, then each child's subtree in child order;
     * a view that is not a ViewGroup yields just itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The row that shows this text in the view with this id, scrolled into view. */
    private fun rowWith(rv: RecyclerView, id: Int, text: String): View =
        item(rv, (0 until rv.adapter!!.itemCount).first { item(rv, it).findViewById<TextView>(id)?.text == text })

    /**
     * An empty list still reports one item, its empty view, so a count of 1 is only accepted once
     * row 0 is a real row and not of type EMPTY_ROW.
     */
    private fun Activity.list(count: Int): RecyclerView {
        val rv = findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("$count rows") { rv.adapter!!.itemCount == count && rv.adapter!!.getItemViewType(0) != EMPTY_ROW }
        return rv
    }

    /** Switches the recycle screen's tab and waits for its rows: "不可回收" ones on the second tab only. */
    private fun Activity.tab(index: Int, count: Int) {
        // Selecting the tab makes the screen reload its rows for that tab.
        findViewById<TabLayout>(R.id.mTabLayout).getTabAt(index)!!.select()
        val rv = findViewById<RecyclerView>(R.id.mRecyclerView)
        // Rows left over from the other tab could match the count, so every row must also agree
        // with the tab: on tab 1 each recycle_money reads "不可回收", on tab 0 none does.
        waitUntil("tab $index") {
            rv.adapter!!.itemCount == count && rv.adapter!!.getItemViewType(0) != EMPTY_ROW &&
                rows(rv).all { (it.findViewById<TextView>(R.id.recycle_money).text == "不可回收") == (index == 1) }
        }
    }

    /**
     * The action runs first; the wait then polls for the screen it starts.
     */
    private fun startedAfter(action: () -> Unit): Intent {
        action()
        var intent: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so it is kept in intent
        // the moment it appears rather than asked for again.
        waitUntil("a new screen") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Signs in and gives the user a default address, in a remote province (Xinjiang) or not. */
    private fun player(phone: String, remote: Boolean = false) = Backend.signIn(phone).also { Backend.saveAddress(it, "李四", remote, isDefault = "1") }

    /** New users who sign up through this user's invite. */
    private fun invite(vararg phones: String) = Backend.invite(MySharedPreferences.getValueByKey(app, "userId"), *phones)

    /** A draw made on the stand-in for setup: its pay code. */
    private fun draw(token: String, lottery: Int, amount: Int, free: Boolean = false): String {
        // The default address must already exist, as player saves it; draws are made against its
        // id.
        val address = Backend.post("/address/getDefault", emptyMap<String, String>(), token).getAsJsonObject("data").get("id").asString
        // The pay code returned ties together every order made by this one draw, which orders can
        // then filter on.
        return Backend.post("/lotteryOrder/createOrder", mapOf("amount" to "$amount", "lotteryId" to "$lottery", "payPlatform" to "1",
            "payWay" to "1", "addressId" to address, "isFree" to if (free) "1" else "0"), token).getAsJsonObject("data").get("payCode").asString
    }

    /**
     * Tests call this without a pay code to read all of the user's lucky orders, and with one to
     * read a single draw's.
     */
    private fun orders(token: String, payCode: String = "") =
        Backend.post("/lotteryOrder/listAll", mapOf("payCode" to payCode), token).getAsJsonArray("data").map { it.asJsonObject }

    /**
     * Throws a NullPointerException when the key is missing, as get returns null.
     */
    private fun JsonObject.s(key: String) = get(key).asString

    /**
     * The prize tag sits on the first entry of orderDetailList.
     */
    private fun JsonObject.tag() = getAsJsonArray("orderDetailList")[0].asJsonObject.s("lotteryTag")

    /**
     * remainIntegral is the points balance, parsed as an Int so that changes can be compared, e.g.
     * 3000 before and 1650 after a draw.
     */
    private fun points(token: String) = Backend.post("/user/userInfo", null, token).getAsJsonObject("data").s("remainIntegral").toInt()

    @Test
    fun theLuckyTabListsTheBoxesRefreshesAndOpensDetailsAndThePoster() {
        // The invite gives this user what the free box needs before it can be opened below.
        val token = player("13714000001")
        invite("13714000091")
        val main = launchToMainScreen().get() as FragmentActivity
        settle(main.window.decorView)
        // Finds the tab by its label; the label itself may have no click listener, so the next
        // line climbs to the first ancestor that has one.
        var tab: View = views(main.window.decorView).first { it is TextView && it.text == "LUCKY盒" }
        while (!tab.hasOnClickListeners()) tab = tab.parent as View
        tab.performClick()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<LuckyBoxFragment>().single()
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Four items: a header at index 0 and the three boxes at indices 1 to 3, which the next
        // line reads.
        waitUntil("header and three boxes") { rv.adapter!!.itemCount == 4 }
        assertEquals(listOf("潮玩盲盒·第一弹", "积分盲盒", "新人免费盒"), (1..3).map { item(rv, it).findViewById<TextView>(R.id.tvName).text.toString() })
        // Index 2 is the points box, so its price is shown in points.
        assertEquals("300积分 /次", item(rv, 2).findViewById<TextView>(R.id.tvPrice).text.toString())

        // The single-open box leaves the list once this user has opened it; a pull reloads the list.
        draw(token, 3, 1, free = true)
        // Scrolling row 0 into view puts the list at its top before the pull.
        item(rv, 0)
        val refresh = fragment.requireView().findViewById<View>(R.id.mSmartRefreshLayout)
        pullToRefresh(refresh)
        // Three items now: the header and the two boxes that remain.
        waitUntil("two boxes left") { rv.adapter!!.itemCount == 3 }

        // The header's image opens the invite poster screen.
        item(rv, 0).findViewById<View>(R.id.mImageView).performClick()
        opened("FreeLotteryActivity")
        // After the removal, index 2 is the points box, id 2.
        item(rv, 2).performClick()
        opened("LuckyBoxDetailsActivity", "id" to "2")
    }

    @Test
    fun boxDetailsShowPrizesRulesWinnersAndAPrizeSheet() {
        val token = player("13715000001")
        invite("13715000091")
        // The free draw gives this user a win that the barrage should list.
        draw(token, 3, 1, free = true)
        val details = open<LuckyBoxDetailsActivity>("id" to "3")
        // Box 3 has three prize rows.
        val rv = details.list(3)
        assertEquals("免费开盒", details.text(R.id.tvGoPayment))
        assertEquals("商品由商家星河潮玩旗舰店在本平台寄卖。", details.text(R.id.tvAttention))
        assertEquals(listOf("A 奖", "B 奖", "C 奖"), rows(rv).map { it.findViewById<TextView>(R.id.tvPrizes).text.toString() })

        // The barrage shows the winners of real draws, this user's among them.
        val tag = orders(token)[0].tag()
        val barrage = details.findViewById<BarrageView>(R.id.mBarrageView)
        // The expected line shows the user masked and names the prize by its tag.
        waitUntil("this user's win in the barrage") {
            (0 until barrage.childCount).any { barrage.getChildAt(it).findViewById<TextView>(R.id.tv_content).text == "恭喜玩家用****1获得${tag}奖" }
        }

        // The prize banner shows each prize's picture at a readable size, below the barrage.
        val picture = views(details.findViewById(R.id.mBannerLucky)).first { it.id == R.id.ivContent && it.isShown }
        // Y position of the view's top edge within the window.
        fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        // The picture must be over 100 px tall and must start no higher than the barrage's bottom
        // edge.
        assertTrue(picture.height > 100 && top(picture) >= top(barrage) + barrage.height)

        // Row 1 is the B prize; tapping it opens a sheet shown as a dialog.
        item(rv, 1).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("B 奖", sheet.findViewById<TextView>(R.id.tvPrizes).text.toString())
        assertEquals("39.0", sheet.findViewById<TextView>(R.id.tvMoney).text.toString())
        details.click(R.id.tvLotteryRole)
        // The rules open in a web screen titled with the extra, which start then launches.
        val rules = start<Activity>(opened("WebActivity", "title" to "规则"))
        // The rules come as data passed to loadDataWithBaseURL, so that data is searched.
        assertTrue(shadowOf(rules.findViewById<WebView>(R.id.mWebView)).lastLoadDataWithBaseURL.data.contains("每人限开一次"))
        details.click(R.id.tvGoPayment)
        // The payment screen gets the box id and these extras exactly as strings.
        opened("LuckyOrderPaymentActivity", "id" to "3", "payType" to "0", "permitFree" to "1", "repeatCount" to "1")
    }

    /** From the details to the payment screen of a box, as the app goes. */
    private fun payment(lottery: Int): Activity {
        // Box 1 lists five prize rows, box 2 four and any other box three.
        val details = open<LuckyBoxDetailsActivity>("id" to "$lottery")
        details.list(if (lottery == 1) 5 else if (lottery == 2) 4 else 3)
        details.click(R.id.tvGoPayment)
        // Launches the payment screen the details just asked for.
        val pay = start<Activity>(nextStarted())
        // Paying needs the price tiers, the balances and the default address; until all three have
        // arrived, a tap on pay could act on missing data.
        waitUntil("the price tiers, the balances and the default address") {
            pay.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount > 0 && pay.text(R.id.tvJiFen).contains("剩余") &&
                answered("/address/getDefault")
        }
        return pay
    }

    @Test
    fun drawingFiveBoxesWithPointsShowsThePrizesAndLeadsOnToShipping() {
        val token = player("13716000000")
        val pay = payment(2)
        // The player starts with 3000 points.
        assertEquals("积分支付( 剩余: 3000 )", pay.text(R.id.tvJiFen))
        assertEquals("300积分", pay.text(R.id.tvAmountPrice))
        // Tier 1 is the five-box tier: 5 × 300 = 1500 points at the single price, but 1350 is
        // shown.
        item(pay.findViewById(R.id.mRecyclerView), 1).performClick()
        assertEquals("1350积分", pay.text(R.id.tvAmountPrice))

        // A points payment carries payState "2"; the assist value draw below carries "3".
        val result = start<Activity>(startedAfter { pay.click(R.id.tvGoPay) }.also { assertEquals("2", it.getStringExtra("payState")) })
        val rv = result.list(5)
        // The rows are filled before the opening animation ends; the prize list becomes visible
        // only afterwards.
        waitUntil("the prizes after the animation") { result.findViewById<View>(R.id.clLuckyPayList).visibility == View.VISIBLE }
        val payCode = result.intent.getStringExtra("payCode")!!
        // The prize names of every order made by this draw; both sides are sorted, as the screen's
        // order may differ.
        val won = orders(token, payCode).map { it.getAsJsonArray("orderDetailList")[0].asJsonObject.s("productName") }
        assertEquals(won.sorted(), rows(rv).map { it.findViewById<TextView>(R.id.tvName).text.toString() }.sorted())
        // 3000 − 1350 = 1650 points left.
        assertEquals(1650, points(token))

        assertEquals("去发货", result.text(R.id.tvRecycle))
        result.click(R.id.tvRecycle)
        opened("DeliverOrderActivity", "orderStatus" to "5", "payCode" to payCode)
        result.click(R.id.tvDriveAgain)
        // Drawing again closes the result screen.
        assertTrue(result.isFinishing)
    }

    @Test
    fun assistValueOpensTheBoxUntilItRunsOut() {
        val token = player("13716000011")
        // Two invites give an assist value of 2, which the next line expects.
        invite("13716000091", "13716000092")
        val pay = payment(2)
        assertEquals("助力值支付( 剩余: 2 )", pay.text(R.id.tvZhuLi))
        // A tier still on screen before the new mode's tiers arrive takes no tap.
        val tier = item(pay.findViewById(R.id.mRecyclerView), 0)
        pay.click(R.id.rlZhuLi)
        // The tap lands before the assist value tiers arrive and must not change the price.
        tier.performClick()
        waitUntil("assist value tiers") { pay.text(R.id.tvAmountPrice) == "2助力值" }
        val result = start<Activity>(startedAfter { pay.click(R.id.tvGoPay) })
        result.list(1)
        assertEquals("3", result.intent.getStringExtra("payState"))
        // Exactly one order has been made, by the assist value draw.
        assertEquals(1, orders(token).size)
        // The assist value of 2 was spent by that draw, so a second try is refused.
        assertEquals("助力值不足", toastAfter { pay.click(R.id.tvGoPay) })
    }

    @Test
    fun drawRules_addressRemoteAreaPointsCashAndSingleOpen() {
        // No address: the screen's own check.
        Backend.signIn("13716000021")
        assertEquals("请添加收货地址", toastAfter { payment(2).click(R.id.tvGoPay) })

        // A remote address asks first; declining sends nothing, accepting draws (and here the points run short).
        player("13716000022", remote = true)
        val pay = payment(2)
        pay.click(R.id.tvGoPay)
        waitUntil("the remote-area question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        confirm("您选择的收货地址为偏远地区，不支持包邮，开盒后的商品如需发货，需要支付运费", yes = false)
        // Clears earlier toasts so that the next toastAfter reads only the toast the accepted
        // question leads to.
        ShadowToast.reset()
        pay.click(R.id.tvGoPay)
        waitUntil("the question again") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("积分不足", toastAfter { confirm("您选择的收货地址为偏远地区，不支持包邮，开盒后的商品如需发货，需要支付运费") })

        // Cash goes to Alipay, which can't pay here: no draw is made.
        val token = player("13716000023")
        // Box 1 is paid in cash, 29.90 for one.
        val cash = payment(1)
        assertEquals("29.90", cash.text(R.id.tvAmountPrice))
        assertPaymentFailed(toastAfter { cash.click(R.id.tvGoPay) })
        // The failed payment leaves no order at all.
        assertTrue(orders(token).isEmpty())

        // A single-open box can be opened once.
        invite("13716000093", "13716000094")
        draw(token, 3, 1, free = true)
        val again = payment(3)
        // Switches to assist value payment before trying the box a second time.
        again.click(R.id.rlZhuLi)
        assertEquals("该盲盒每人只能开启一次", toastAfter { again.click(R.id.tvGoPay) })
    }

    @Test
    fun theInvitePosterCarriesTheShareLinkAndIsSavedAndShared() {
        Backend.signIn("13717000001")
        val poster = open<FreeLotteryActivity>()
        val qr = poster.findViewById<ImageView>(R.id.iv_erweima)
        // The QR code and the rules load separately, so both are waited on.
        waitUntil("the QR code and the rules") { qr.drawable != null && poster.text(R.id.mTvContent).isNotEmpty() }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        // Copies the bitmap's pixels in rows of its width, the form RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // ZXing decodes the QR code back into its text.
        val link = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        // The encoded link must end with this user's id.
        assertEquals("https://api.example/share?userId=" + MySharedPreferences.getValueByKey(app, "userId"), link)

        // Saving needs the storage permission, granted here up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The folder is created first, so listFiles below reads it and returns no null.
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        assertEquals("图片保存成功！", toastAfter { poster.click(R.id.llSave) })
        // Exactly one picture has been saved.
        assertEquals(1, camera.listFiles()!!.size)
        poster.click(R.id.llShareMoments)
        // Sharing is checked through what the share code logs under the ShareAction tag.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").any { it.msg.startsWith("shared to WEIXIN_CIRCLE") })
        poster.click(R.id.tvInvite)
        opened("InviteRecordActivity")
    }

    @Test
    fun luckyOrdersAreAbandonedReceivedDeletedAndShown() {
        val token = player("13727000000")
        // Three draws of one box each on the points box.
        repeat(3) { draw(token, 2, 1) }
        val shipped = orders(token)[0].s("id")
        // The user asks to ship the first order, and the merchant call then marks it sent with
        // carrier and tracking number.
        Backend.post("/lotteryOrder/sendOrder", mapOf("orderIdList" to listOf(shipped), "payPlatform" to 1, "payWay" to 1), token)
        Backend.post("/merchant/lotteryOrder/send", mapOf("id" to shipped, "logisticsName" to "顺丰速运", "logisticsOrderNo" to "SF1001"))

        val screen = open<LuckyOrderActivity>("orderStatus" to "5")
        val rv = screen.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Only order rows have an abandon button; the recommendations below them, which have
        // tvGoodsName, are left out.
        fun orderRows() = rows(rv).filter { it.findViewById<View>(R.id.llAbandonOrder) != null }
        // The recommendations load after the orders, so their arrival shows the list is complete.
        waitUntil("two orders and the recommendations") { rows(rv).any { it.findViewById<TextView>(R.id.tvGoodsName) != null } }
        // Two orders wait to be handled; the third has been shipped.
        assertEquals(2, orderRows().size)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.LinearLayout).visibility)
        // A pull reloads the list; a row still on screen before the answer takes no tap.
        val shown = rowWith(rv, R.id.tvRecover, "待处理")
        pullToRefresh(screen.findViewById(R.id.mSmartRefreshLayout))
        shown.findViewById<View>(R.id.onclickContent).performClick()
        waitUntil("the orders again") { orderRows().size == 2 && rows(rv).any { it.findViewById<TextView>(R.id.tvGoodsName) != null } }
        assertEquals("已放弃", toastAfter {
            rowWith(rv, R.id.tvRecover, "待处理").findViewById<View>(R.id.llAbandonOrder).performClick()
            confirm("放弃后不可恢复，您确定要放弃该商品么？")
        })
        // The abandoned order leaves the waiting tab.
        waitUntil("one order left to handle") { orderRows().size == 1 }

        screen.click(R.id.tvShouHuo)
        // The shipped order is the only one on this tab.
        waitUntil("the shipped order") { orderRows().size == 1 && orderRows()[0].findViewById<TextView>(R.id.tvRecover).text == "待收货" }
        assertEquals("已确认收货", toastAfter {
            rowWith(rv, R.id.tvRecover, "待收货").findViewById<View>(R.id.llConfirmGoods).performClick()
            confirm("您确定要收货么？")
        })
        screen.click(R.id.tvWanCheng)
        // The finished tab holds both the received order and the abandoned one.
        waitUntil("the two finished orders") { orderRows().map { it.findViewById<TextView>(R.id.tvRecover).text.toString() }.sorted() == listOf("已完成", "已放弃") }
        rowWith(rv, R.id.tvRecover, "已完成").findViewById<View>(R.id.onclickContent).performClick()
        // The details screen gets the id of the shipped order.
        val details = start<Activity>(opened("LuckyOrderDetailsActivity", "id" to shipped))
        waitUntil("the order's details") { details.text(R.id.tvState) == "已完成" }
        assertEquals("SF1001", details.text(R.id.tvTrackingNumber))
        assertEquals("顺丰速运", details.text(R.id.tvLogisticsCompany))
        // The order was paid with points.
        assertEquals("积分", details.text(R.id.tvPaymentMde))

        assertEquals("删除成功", toastAfter {
            rowWith(rv, R.id.tvRecover, "已放弃").findViewById<View>(R.id.llDeleteOrder).performClick()
            confirm("您确定要删除订单么？")
        })
        waitUntil("one finished order") { orderRows().size == 1 }
        // Of three orders, the deleted one is gone from the backend and two remain.
        assertEquals(2, orders(token).size)
    }

    @Test
    fun prizesAreRecycledForCashExchangedForPointsOrShipped() {
        val token = player("13728000000")
        // Draw until there are a prize that recycles for cash (A or B), another recyclable one and one that can't be recycled (D).
        var drawn = orders(token)
        // Draws at random until there is at least one A or B prize, at least two prizes that are
        // not D, and at least one D.
        while (drawn.none { it.tag() in listOf("A", "B") } || drawn.count { it.tag() != "D" } < 2 || drawn.none { it.tag() == "D" }) {
            draw(token, 2, 1)
            drawn = orders(token)
        }
        // Ids of the recyclable prizes in draw order; the rows of tab 0 are expected in the same
        // order, as indexOf below relies on.
        val recyclable = drawn.filter { it.tag() != "D" }.map { it.s("id") }
        val cash = drawn.first { it.tag() in listOf("A", "B") }
        // An A prize recycles for 80.00 and a B prize for 34.50.
        val cashValue = if (cash.tag() == "A") "80.00" else "34.50"

        // Select the cash prize, change tabs and ship one prize that can't be recycled: only that one goes.
        var screen = open<RecycleOrderActivity>("orderStatus" to "5", "payCode" to "payCode")
        // Tab 0 lists every prize that is not D.
        var rv = screen.list(recyclable.size)
        item(rv, recyclable.indexOf(cash.s("id"))).performClick()
        assertEquals(cashValue, screen.text(R.id.tvRmb))
        // A row of tab 0, tapped after the switch but before tab 1's rows arrive.
        val stale = item(rv, 0)
        screen.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()
        stale.performClick() // still on screen before the tab's rows arrive: takes no tap
        // Tab 1 lists the D prizes, drawn.size − recyclable.size of them.
        screen.tab(1, drawn.size - recyclable.size)
        screen.tab(0, recyclable.size)
        // Changing tabs drops the selection, so the cash value falls to 0.00.
        assertEquals("0.00", screen.text(R.id.tvRmb))
        item(rv, recyclable.indexOf(cash.s("id"))).performClick()
        screen.tab(1, drawn.size - recyclable.size)
        item(rv, 0).performClick()
        // Only the D prize chosen on this tab is counted, not the cash prize chosen on tab 0.
        assertEquals("已选1件", screen.text(R.id.tvYiXuan))
        screen.tab(0, recyclable.size)
        screen.tab(1, drawn.size - recyclable.size)
        // Switching away and back clears this tab's selection too.
        assertEquals("已选0件", screen.text(R.id.tvYiXuan))
        item(rv, 0).performClick()
        screen.click(R.id.tvOk)
        waitUntil("the shipping question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Shipping opens the next screen with recoverSubType "2".
        start<Activity>(startedAfter { confirm("确定将选择商品立即发货吗？") }.also { assertEquals("2", it.getStringExtra("recoverSubType")) })
        // Only the one D prize changed status, to "10".
        assertEquals(1, orders(token).count { it.s("orderStatus") == "10" })
        // The cash prize, dropped by the tab change, keeps status "5".
        assertEquals("5", orders(token).first { it.s("id") == cash.s("id") }.s("orderStatus"))

        // Recycle the cash prize for money.
        screen = open<RecycleOrderActivity>("orderStatus" to "5", "payCode" to "payCode")
        rv = screen.list(recyclable.size)
        item(rv, recyclable.indexOf(cash.s("id"))).performClick()
        screen.click(R.id.tvDriveAgain)
        // The question starts with the cash amount for the chosen prize.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMsg).text.startsWith("您就确定要将选择的商品以¥"))
        val ok = start<Activity>(startedAfter { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick() })
        assertEquals("平台会在1-3个工作日内打款至原账户 请在【我的】-【LUCKY盒】-【已回收】 中查看", ok.text(R.id.tvContent))
        // The recycled prize records the same amount the screen showed.
        assertEquals(cashValue, orders(token).first { it.s("id") == cash.s("id") }.s("recoverMoney"))

        // Exchange all the others for points: the total shown is what is credited.
        screen = open<RecycleOrderActivity>("orderStatus" to "5", "payCode" to "payCode")
        // The cash prize has been recycled, so one fewer row remains.
        screen.list(recyclable.size - 1)
        // This click selects the listed rows; with one row in the shipping test below it gives
        // "已选1件".
        screen.click(R.id.relativeLayout)
        // The total is shown with decimals and truncated to an Int, e.g. "120.0" becomes 120.
        val total = screen.text(R.id.tvJiFen).toDouble().toInt()
        val before = points(token)
        screen.click(R.id.tvRecycle)
        start<Activity>(startedAfter { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick() })
        // The balance grows by exactly the total shown.
        assertEquals(before + total, points(token))
        // The recyclable.size − 1 exchanged prizes plus the cash prize recycled before all have
        // status "40".
        assertEquals(recyclable.size, orders(token).count { it.s("orderStatus") == "40" })
    }

    @Test
    fun selectedPrizesAreSentForShipping() {
        val token = player("13729000000")
        // A single five-box draw, so all five orders share one pay code.
        val payCode = draw(token, 2, 5)
        val screen = open<DeliverOrderActivity>("orderStatus" to "5", "payCode" to payCode)
        val rv = screen.list(5)
        assertEquals("全部( 5 )", screen.text(R.id.tvAll))
        // Shipping with nothing chosen is refused.
        assertEquals("请选择商品", toastAfter { screen.click(R.id.tvDriveAgain) })
        item(rv, 0).performClick()
        item(rv, 2).performClick()
        assertEquals("已选2件", screen.text(R.id.tvYiXuan))
        screen.click(R.id.tvDriveAgain)
        waitUntil("the shipping question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ok = start<Activity>(startedAfter { confirm("确定将选择商品立即发货吗？") })
        assertEquals("提交商品发货成功", ok.text(R.id.tvTitle))
        // Rows 0 and 2, the chosen ones, have status "10" and the rest keep "5", read in the order
        // the backend lists them.
        assertEquals(listOf("10", "5", "10", "5", "5"), orders(token, payCode).map { it.s("orderStatus") })
    }

    @Test
    fun shippingToARemoteAreaAsksForTheFreightWhichAlipayCantPayHere() {
        val token = player("13729000001", remote = true)
        invite("13729000091", "13729000092")
        // A free draw on the points box leaves one prize to ship to the remote address.
        val payCode = draw(token, 2, 1, free = true)
        val screen = open<DeliverOrderActivity>("orderStatus" to "5", "payCode" to payCode)
        screen.list(1)
        screen.click(R.id.relativeLayout)
        assertEquals("已选1件", screen.text(R.id.tvYiXuan))
        screen.click(R.id.tvDriveAgain)
        waitUntil("the freight question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The remote address adds 12.0 freight, and that payment fails.
        assertPaymentFailed(toastAfter { confirm("偏远地区需要额外支付12.0运费") })
        // The prize keeps status "5", as the freight was never paid.
        assertEquals("5", orders(token, payCode)[0].s("orderStatus"))
    }

    @Test
    fun goodLuckyBoxFragmentWorksWhenAnActivityHostsIt() {
        Backend.signIn("13730000001")
        // The box read directly from the backend gives the values the fragment is expected to
        // show.
        val box = Backend.post("/product/blessingboxInfo", null).getAsJsonObject("data")
        // A bare activity hosts the fragment, outside the app's main screen.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = GoodLuckyBoxFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // detailsBean and hitAdapter are filled from the network answer, so they show when the
        // data has arrived.
        waitUntil("the box and its cards") { fragment.detailsBean != null && fragment.hitAdapter!!.itemCount > 0 }
        val view = fragment.requireView()
        assertEquals(box.s("productName"), view.findViewById<TextView>(R.id.tv_shopping_name).text.toString())

        // Nothing chosen yet: the number picker opens, and buying needs a number.
        view.findViewById<View>(R.id.tvGoPay).performClick()
        // With no number chosen, tapping buy opens the number picker as a dialog.
        val picker = ShadowDialog.getLatestDialog()
        assertEquals("请选择福盒编号", toastAfter { picker.findViewById<View>(R.id.tvBuyNow).performClick() })
        val subs = box.getAsJsonArray("productSubList").map { it.asJsonObject }
        // The first number whose isSale is "0"; if there were none the index would be −1 and the
        // tap below would fail.
        val free = subs.indexOfFirst { it.s("isSale") == "0" }
        item(picker.findViewById(R.id.recycler_view_address), free).performClick()
        picker.findViewById<View>(R.id.tvBuyNow).performClick()
        // The chosen number's subNo is passed as positionList.
        opened("SubmitOrderActivity", "productId" to box.s("id"), "positionList" to subs[free].s("subNo"))

        // Leaving before the details arrive: the late answer finds no view to fill.
        val left = GoodLuckyBoxFragment()
        // The fragment is added and removed at once, before its details request is answered.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, left).commitNow()
        host.supportFragmentManager.beginTransaction().remove(left).commitNow()
        // Passes once the late answer has come in without failing, though the fragment's view is
        // gone.
        waitUntil("the late details") { answered("/product/blessingboxInfo") }
    }
}
