/*
 * Robolectric tests of the home page, category lists, product details, buying, addresses and
 * product orders, each driven through the app's screens. Each test seeds state through Backend, by
 * signing in, saving addresses and placing orders, then opens activities with open or start, acts
 * on them, and checks both the screens and the server's lists through addresses and orders.
 * Started intents are turned into comparable lists by names, and tokenOf logs a second user in on
 * the server only, so that user can hold product numbers while the app stays as it was. Tests that
 * hold numbers for another user cancel those orders at the end, which frees the numbers again.
 */
package com.lorsalin.blindBox

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lorsalin.blindBox.Easynavigation.EasyNavigationBar
import com.lorsalin.blindBox.Fragment.HomeFragment
import com.lorsalin.blindBox.Home.BannerWebActivity
import com.lorsalin.blindBox.Home.GoodLuckBoxActivity
import com.lorsalin.blindBox.Home.ImageDetailsActivity
import com.lorsalin.blindBox.Home.OrderPayAnimationActivity
import com.lorsalin.blindBox.Home.ProductDetailsActivity
import com.lorsalin.blindBox.Home.SubmitOrderActivity
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.LuckyBox.LuckyBoxDetailsActivity
import com.lorsalin.blindBox.Mine.MineOrderActivity
import com.lorsalin.blindBox.Mine.MineOrderDetailsActivity
import com.lorsalin.blindBox.Mine.NewAddressActivity
import com.lorsalin.blindBox.Mine.ReceivingAddressActivity
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home page, products, buying, addresses and product orders, through the screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class ShopJobsTest : AppTest() {
    /**
     * The short class name comes first, followed by every extra as key=value sorted by key, so
     * comparisons ignore the order extras were put in, e.g. [ProductDetailsActivity, id=5]; an
     * intent with no extras fails the !!.
     */
    private fun Intent.names() = listOf(component!!.className.substringAfterLast('.')) + extras!!.keySet().sorted().map { "$it=" + extras!!.get(it) }

    /** The rows' texts of one view id, e.g. each order's status. */
    private fun column(rv: RecyclerView, id: Int) = rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /** Taps the first row's child view with this id. */
    private fun tapRow(rv: RecyclerView, id: Int) = rows(rv).first { it.findViewById<View>(id) != null }.findViewById<View>(id).performClick()

    /**
     * The non-null return type makes a missing dialog fail here, at the call, and not at some
     * later use of the result.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Logs in on the stand-in only; the app stays logged out. */
    private fun tokenOf(phone: String): String {
        // Login needs a fresh SMS code, so the code is requested first and then read back through
        // Backend.smsCode.
        Backend.post("/auth/getAuthCode", mapOf("phone" to phone, "authCodeType" to "0"))
        return Backend.post("/loginByApp", mapOf("phone" to phone, "authCode" to Backend.smsCode(phone))).get("token").asString
    }

    /**
     * Only the first 50 rows are read, which covers every address a test here creates.
     */
    private fun addresses(token: String) =
        Backend.post("/address/list", mapOf("pageNum" to "1", "pageSize" to "50"), token).getAsJsonArray("rows").map { it.asJsonObject }

    private fun orders(token: String) =
        Backend.post("/order/list", mapOf("pageNum" to "1", "pageSize" to "50"), token).getAsJsonArray("rows").map { it.asJsonObject }

    /**
     * The numbers picked go in subNoList; products without numbers pass none.
     */
    private fun order(token: String, addressId: String, productId: String, vararg subNos: String) =
        Backend.post("/order/create", mapOf("addressId" to addressId, "productId" to productId, "amount" to "1", "subNoList" to subNos), token)
            .get("orderId").asString

    /**
     * Only numbers whose isSale is 0 are kept, which are the free ones, in product order; the
     * tests treat 1 as sold or held.
     */
    private fun freeSubNos(productId: String) = Backend.post("/product/productInfo/$productId", null).getAsJsonObject("data")
        .getAsJsonArray("productSubList").map { it.asJsonObject }.filter { it.get("isSale").asString == "0" }.map { it.get("subNo").asString }

    /**
     * The navigation bar's first child is its ViewPager, and its currentItem is the selected tab;
     * the tests expect 1 for the lucky tab.
     */
    private fun Activity.tab() = (findViewById<EasyNavigationBar>(R.id.navigationBar).getChildAt(0) as ViewPager).currentItem

    /**
     * This gives an empty string when the WebView never received loadDataWithBaseURL, so contains
     * checks fail cleanly instead of throwing.
     */
    private fun loadedPage(web: WebView) = shadowOf(web).lastLoadDataWithBaseURL?.data ?: ""

    @Test
    fun homePageShowsCarouselNoticeBoxesAndGridAndOpensItsEntries() {
        val main = launchToMainScreen().get() as FragmentActivity
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val root = home.requireView()
        val grid = root.findViewById<RecyclerView>(R.id.mRecyclerView)
        fun shown(banner: Int) = root.findViewById<Banner<*, *>>(banner).adapter?.realCount
        waitUntil("the home page") {
            settle(root)
            // settle runs on each check so the lists and banners can bind while the test waits for
            // all four parts of the page.
            home.homeListBean.size == 7 && root.text(R.id.mTextView).isNotEmpty() && shown(R.id.mBanner) == 4 && shown(R.id.mBannerGoodLuckBox) == 3
        }
        // The grid's first item is the header holding the box banner, so 7 products make 8 items.
        assertEquals(1 + 7, grid.adapter!!.itemCount)

        root.findViewById<View>(R.id.rlNotice).performClick()
        assertEquals("欢迎来到盲盒小店！新人邀请好友即可免费开盒，积分可兑换好礼。", latestDialog().findViewById<TextView>(R.id.tvMsg).text.toString())

        val carousel = root.findViewById<Banner<*, *>>(R.id.mBanner)
        val pages = carousel.viewPager2.getChildAt(0) as RecyclerView
        // Pager positions 1 to 4 hold the four real pages, as with the image banner further down.
        // This test never signs in, so the fourth page opens login.
        val opened = (1..4).map { page -> carousel.setCurrentItem(page, false); item(pages, page).performClick(); nextStarted().names() }
        assertEquals(listOf(listOf("BannerWebActivity", "id=1"), listOf("ProductDetailsActivity", "id=5"),
            listOf("LuckyBoxDetailsActivity", "id=1"), listOf("LoginActivity", "type=true")), opened)

        // The last two of these six entries need a signed-in user, so they open LoginActivity.
        val entries = listOf(R.id.llGoodLuckBox, R.id.clPointsExchange, R.id.clGoodsOnSale, R.id.llMerchants, R.id.rlPointsExchange, R.id.llInvite)
            .map { root.findViewById<View>(it).performClick(); nextStarted().names() }
        assertEquals(listOf(listOf("GoodLuckBoxActivity", "type=goodLuckBox"), listOf("GoodLuckBoxActivity", "type=pointsExchange"),
            listOf("GoodLuckBoxActivity", "type=goodsOnSale"), listOf("BannerWebActivity", "id=3"),
            listOf("LoginActivity", "type=true"), listOf("LoginActivity", "type=true")), entries)
        // This entry switches the main screen's tab instead of starting an activity, so the check
        // is on tab(), not on an intent.
        root.findViewById<View>(R.id.llLuckBox).performClick()
        assertEquals(1, main.tab())
        // Item 2 is the second product, because item 0 is the header; that is why it maps to
        // homeListBean[1].
        item(grid, 2).performClick()
        assertEquals(listOf("ProductDetailsActivity", "id=" + home.homeListBean[1].id), nextStarted().names())

        // pull to refresh shows the boxes' stock as it is now: someone holds one number of box 5
        val box = 1 + home.homeListBean.indexOfFirst { it.id == "5" }
        val stock = item(grid, box).text(R.id.tvProductStock)
        val token = tokenOf("13707000001")
        // Another user holds the first free number of box 5, so the stock shown after the refresh
        // must drop by one.
        val held = order(token, Backend.saveAddress(token, "钱七", remote = false), "5", freeSubNos("5")[0])
        grid.scrollToPosition(0)
        settle(root)
        // The old list and the old banner adapter are kept so the refresh can be proven by
        // identity, since equal contents would not show it.
        val (list, boxes) = home.homeListBean to root.findViewById<Banner<*, *>>(R.id.mBannerGoodLuckBox).adapter
        pullToRefresh(root.findViewById(R.id.mSmartRefreshLayout))
        // the user scrolls the header out of view before the answers come
        item(grid, grid.adapter!!.itemCount - 1)
        assertEquals(null, root.findViewById<View>(R.id.mBannerGoodLuckBox))
        waitUntil("the new lists") { home.homeListBean !== list && answered("/product/productList") }
        // The expected text lowers the number after 余 by one, e.g. 余12 becomes 余11.
        assertEquals(stock.replace(Regex("余(\\d+)")) { "余" + (it.groupValues[1].toInt() - 1) }, item(grid, box).text(R.id.tvProductStock))
        // Once the header is back, its box banner must have a new adapter, which shows the
        // refreshed boxes were bound to it.
        assertTrue(item(grid, 0).findViewById<Banner<*, *>>(R.id.mBannerGoodLuckBox).adapter !== boxes)
        // Cancelling the other user's order frees the held number again.
        Backend.post("/order/cancel", mapOf("id" to held), token)
    }

    @Test
    fun aNewerVersionOnTheStandInShowsTheUpdateDialog() {
        // All four permissions are granted up front so that nothing stops the update flow before
        // its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.REQUEST_INSTALL_PACKAGES)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = launchToMainScreen().get() as FragmentActivity
        // The update dialog is a fragment tagged update, and the wait ends once its view exists.
        waitUntil("the update dialog") { main.supportFragmentManager.findFragmentByTag("update")?.view != null }
        val texts = shownTexts(main.supportFragmentManager.findFragmentByTag("update")!!.requireView())
        assertEquals(listOf("发现新版本 1.1.0", "1. 新增积分兑换\n2. 修复已知问题", "以后再说", "立即更新"), texts)
    }

    @Test
    fun aLoggedInUserWithAFreeBoxIsPromptedOnceAndSentToTheLuckyTab() {
        Backend.signIn("13709000001")
        // an invited friend registers: one assist value, enough for the free box
        Backend.invite(MySharedPreferences.getValueByKey(app, "userId"), "13709000002")
        val main = launchToMainScreen().get()
        // The prompt is told apart from other dialogs by being the showing dialog that contains
        // mButton.
        fun prompt() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.mButton) != null }
        waitUntil("the free-box prompt") { prompt() != null }
        prompt()!!.findViewById<View>(R.id.mButton).performClick()
        // Idling the main looper runs the work the click posted, i.e. dismissing the prompt and
        // switching to the tab.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, prompt())
        assertEquals(1, main.tab())
    }

    @Test
    fun eachCategoryListsItsOwnProductsEndsAfterOnePageAndOpensAProduct() {
        for ((type, title, ids) in listOf(Triple("goodLuckBox", "福盒", listOf("5", "6", "7")),
                Triple("pointsExchange", "积分兑换", listOf("3", "4")), Triple("goodsOnSale", "新品推荐", listOf("1", "2")))) {
            // Each category is opened from a fresh GoodLuckBoxActivity that gets only its type
            // extra.
            val list = open<GoodLuckBoxActivity>("type" to type)
            val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
            waitUntil("the $type list") { list.homeListBean.isNotEmpty() }
            assertEquals(title, list.text(R.id.tvTitle))
            assertEquals(ids, list.homeListBean.map { it.id })
            // fewer than a page of 20: the list ends instead of asking for page 2
            waitUntil("the end of the list") { item(rv, ids.size).findViewById<View>(R.id.load_more_load_end_view).isShown }
            // Row 1 opens the second id, which confirms that rows map to ids one to one.
            item(rv, 1).performClick()
            assertEquals(listOf("ProductDetailsActivity", "id=" + ids[1]), nextStarted().names())
        }
    }

    @Test
    fun aBoxShowsImagesPriceNotesHitsDescriptionAndNumbersAndSharesToWeChatAndQq() {
        Backend.signIn("13711000001")
        val box = open<ProductDetailsActivity>("id" to "5")
        waitUntil("the box") { box.detailsBean != null && box.goodBoxHitBeanList.isNotEmpty() }
        settle(box.window.decorView)
        assertEquals(listOf("¥ 39.90", "包邮", "特别说明：新疆维吾尔自治区等以上地区暂不支持包邮。西藏自治区等以上地区暂不支持配送。"),
            listOf(box.text(R.id.tvPrice), box.text(R.id.tvSendWay), box.text(R.id.tvExplain)))
        assertEquals(6, box.findViewById<RecyclerView>(R.id.mHitRecyclerView).adapter!!.itemCount)
        // The description is rendered as HTML in the agent's WebView, so the check looks at the
        // loaded page text.
        assertTrue(loadedPage(box.mAgentWeb!!.webCreator.webView).contains("<p>共 12 格"))
        val images = box.findViewById<Banner<*, *>>(R.id.mBanner)
        assertEquals(2, images.realCount)
        // Pager item 1 opens image position 0: the pager's positions run one ahead of the image
        // indexes.
        item(images.viewPager2.getChildAt(0) as RecyclerView, 1).performClick()
        assertEquals(listOf("ImageDetailsActivity", "imgList=" + box.imgList, "position=0"), nextStarted().names())

        // the numbers: a free one toggles, a sold one does nothing; submit goes on to the order with the picks
        box.click(R.id.rlSpec)
        val numbers = latestDialog().findViewById<RecyclerView>(R.id.mNumRecyclerView)
        val subs = box.detailsBean!!.productSubList
        // The first free number, the last free number and the first sold number are looked up.
        // Tapping the last free one twice toggles it off and the sold one ignores the tap, so only
        // the first free number stays picked; this needs two different free numbers and at least
        // one sold one.
        val (free, other, sold) = listOf(subs.indexOfFirst { it.isSale == "0" }, subs.indexOfLast { it.isSale == "0" }, subs.indexOfFirst { it.isSale == "1" })
        item(numbers, free).performClick()
        item(numbers, other).performClick()
        item(numbers, other).performClick()
        item(numbers, sold).performClick()
        assertEquals(listOf(subs[free].subNo), box.positionList)
        latestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        val submit = nextStarted()
        // The picked number reaches SubmitOrderActivity as positionList, together with the
        // product's price and details.
        assertEquals(listOf("SubmitOrderActivity", "cnUnitPrice=39.90", "mainImg=" + box.detailsBean!!.mainImg, "payType=1",
            "positionList=" + subs[free].subNo, "productId=5", "productName=星空卡牌福盒", "productType=1", "sendWay=0",
            "shopName=星河潮玩旗舰店", "stock=" + box.detailsBean!!.stock), submit.names())

        box.click(R.id.ivShape)
        // Without the client installed, that share target only shows a toast.
        assertEquals("您的设备未安装微信客户端", toastAfter { latestDialog().findViewById<View>(R.id.llWx).performClick() })
        latestDialog().findViewById<View>(R.id.llWeChatFriends).performClick()
        // The other share target is checked by the last message logged under the ShareAction tag.
        assertEquals("shared to QQ: https://api.example/images/share-5.png", ShadowLog.getLogsForTag("ShareAction").last().msg)

        // a sold-out box shows its winners instead of the buy button; a points product its price in points
        val won = open<ProductDetailsActivity>("id" to "7")
        // Product 7 is sold out, so it lists one winner and hides the buy button.
        waitUntil("the winners") { won.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 1 }
        assertFalse(won.findViewById<View>(R.id.tvGoPay).isShown)
        val points = open<ProductDetailsActivity>("id" to "3")
        waitUntil("the points price") { points.text(R.id.tvPrice) == "800积分/套" }
    }

    @Test
    fun buyingWithTheDefaultAddressThenAnotherCreatesAnUnpaidOrderAndShowsTheOrderList() {
        val token = Backend.signIn("13712000001")
        Backend.saveAddress(token, "王五", remote = false, isDefault = "1")
        Backend.saveAddress(token, "赵六", remote = true)
        val details = open<ProductDetailsActivity>("id" to "1")
        waitUntil("the product") { details.text(R.id.tvPrice) == "¥ 199.00" }
        details.click(R.id.tvGoPay)
        val submit = start<SubmitOrderActivity>(nextStarted())
        waitUntil("the quote") { submit.text(R.id.tvAmountPrice) == "199.00" }
        // The default address is used first, and it ships free.
        assertEquals(listOf("王五", "包邮"), listOf(submit.text(R.id.tvAddressName), submit.text(R.id.tvSendWay)))
        submit.click(R.id.tvAdd)
        // Two units at 199.00 each make 398.00.
        waitUntil("the quote for two") { submit.text(R.id.tvAmountPrice) == "398.00" }

        submit.click(R.id.rlAddressContent)
        val addresses = start<ReceivingAddressActivity>(nextStarted())
        waitUntil("the addresses") { addresses.receivingAddressBeans.size == 2 }
        item(addresses.findViewById(R.id.mRecyclerView), 1).findViewById<View>(R.id.ll_all_address).performClick()
        assertTrue(addresses.isFinishing)
        // The second address ships at a cost: 398.00 + 15.00 freight = 413.00.
        waitUntil("the quote with freight") { submit.text(R.id.tvAmountPrice) == "413.00" }
        assertEquals(listOf("赵六", "不包邮", "¥15.00"), listOf(submit.text(R.id.tvAddressName), submit.text(R.id.tvSendWay), submit.text(R.id.tvExpenses)))

        // Alipay can't pay here: the payment fails and the app shows all orders
        submit.click(R.id.tvSubmitOrder)
        // The app opens the order list after the payment fails, so the wait is on that intent
        // being queued, peeked without removing it.
        waitUntil("the order list") { shadowOf(app).peekNextStartedActivity()?.component?.className == MineOrderActivity::class.java.name }
        assertEquals(listOf("MineOrderActivity", "orderStatus=orderStatus"), nextStarted().names())
        assertPaymentFailed(ShadowToast.getTextOfLatestToast())
        val order = orders(token).single()
        // The order is kept as unpaid with the freight included and an amount of 2.
        assertEquals(listOf(0, "413.00", 2), listOf(order.get("orderStatus").asInt, order.get("realTotalMoney").asString,
            order.getAsJsonArray("orderDetailList")[0].asJsonObject.get("amount").asInt))
    }

    @Test
    fun aPointsBoxIsConfirmedPaidWithPointsAndTheResultScreenShowsItsCard() {
        val token = Backend.signIn("13712000000")
        Backend.saveAddress(token, "孙八", remote = false, isDefault = "1")
        val box = open<ProductDetailsActivity>("id" to "6")
        waitUntil("the box") { box.detailsBean != null }
        box.click(R.id.tvGoPay)
        // The first free number of the box is picked through the number dialog before submitting.
        val free = box.detailsBean!!.productSubList.indexOfFirst { it.isSale == "0" }
        item(latestDialog().findViewById(R.id.mNumRecyclerView), free).performClick()
        latestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        val submit = start<SubmitOrderActivity>(nextStarted())
        waitUntil("the quote") { submit.text(R.id.tvAmountPrice) == "200" }
        submit.click(R.id.tvSubmitOrder)
        // A points order asks for confirmation first and is then paid in points, with no payment
        // step.
        confirm("您确定用积分兑换该商品吗？")
        waitUntil("the order list") { shadowOf(app).peekNextStartedActivity()?.component?.className == MineOrderActivity::class.java.name }
        val order = orders(token).single()
        assertEquals(10, order.get("orderStatus").asInt)
        assertEquals("2800", Backend.post("/user/userInfo", null, token).getAsJsonObject("data").get("remainIntegral").asString)

        val result = open<OrderPayAnimationActivity>("id" to order.get("id").asString)
        // The paused main clock is moved on five seconds so that work the result screen posted
        // with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil("the card") { answered("/order/getResult") }
        assertTrue(result.findViewById<View>(R.id.clLuckyPayList).isShown)
        val card = order.getAsJsonArray("orderDetailList")[0].asJsonObject
        item(result.findViewById(R.id.mRecyclerView), 0).findViewById<View>(R.id.ivContent1).performClick()
        // The card's image opens the viewer with its front and back images, starting at index 1.
        assertEquals(listOf("ImageDetailsActivity", "imgList=[${card.get("frontUrl").asString}, ${card.get("backUrl").asString}]", "position=1"),
            nextStarted().names())
        result.click(R.id.tvRecycle)
        assertEquals(listOf("MineOrderActivity", "orderStatus=orderStatus"), nextStarted().names())
    }

    @Test
    fun addressesAreAddedWithTheAreaPickerPagedEditedMadeDefaultAndDeleted() {
        val token = Backend.signIn("13713000001")
        val list = open<ReceivingAddressActivity>("type" to "mine")
        list.click(R.id.tvAddAddress)
        val form = start<NewAddressActivity>(nextStarted())
        // Saving before an area is picked must be refused with a toast.
        assertEquals("请选择所在地区", toastAfter { form.click(R.id.tvPreserve) })
        form.click(R.id.tvAddress)
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // This collects every NumberPicker under the view depth-first, which yields the province,
        // city and district wheels in that order.
        fun wheels(v: View): List<NumberPicker> = if (v is NumberPicker) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) } else emptyList()
        waitUntil("the areas") { wheels(picker.window!!.decorView).map { it.displayedValues?.get(0) } == listOf("北京市", "北京市", "东城区") }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("北京市 北京市 东城区", form.text(R.id.tvAddress))
        // a province without cities or districts keeps none of the ones picked before
        fun turn(wheel: Int, to: Int) = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(wheels(picker.window!!.decorView)[wheel], to, true)
        form.click(R.id.tvAddress)
        // Index 4 on the province wheel is a province that has no cities, so the lower wheels have
        // to empty.
        turn(0, 4)
        waitUntil("no cities") { answered("/basis/areaList") }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runDue()
        // trim removes the spaces left by the empty city and district parts.
        assertEquals("台湾省", form.text(R.id.tvAddress).trim())
        form.click(R.id.tvAddress)
        // Going back to index 0 reloads the first province's defaults before the form is filled
        // in.
        turn(0, 0)
        waitUntil("the areas") { wheels(picker.window!!.decorView).map { it.displayedValues?.get(0) } == listOf("北京市", "北京市", "东城区") }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runDue()
        form.findViewById<EditText>(R.id.etName).setText("钱十")
        form.findViewById<EditText>(R.id.etPhoneNumber).setText("13713000009")
        form.findViewById<EditText>(R.id.etAddressContent).setText("长安街1号")
        form.findViewById<CompoundButton>(R.id.mSwitch).isChecked = true
        assertEquals("保存成功", toastAfter { form.click(R.id.tvPreserve) })
        assertTrue(form.isFinishing)
        val saved = addresses(token).single()
        // The default switch is sent as isDefault 1, and the area codes picked on the wheels reach
        // the server.
        assertEquals(listOf("1", "110000", "110100", "110101", "长安街1号"), listOf("isDefault", "provinceCode", "cityCode", "districtCode", "addressDetail").map { saved.get(it).asString })

        // three addresses come two a page; the default first
        Backend.saveAddress(token, "甲", remote = false)
        Backend.saveAddress(token, "乙", remote = true)
        val all = open<ReceivingAddressActivity>("type" to "mine")
        val rv = all.findViewById<RecyclerView>(R.id.mRecyclerView)
        // settle on each check lets scrolling reach the footer and load the second page.
        waitUntil("both pages") { settle(rv.rootView); all.receivingAddressBeans.size == 3 }
        assertEquals(listOf("钱十", "乙", "甲"), column(rv, R.id.userName))

        // Row 1 is the address saved as remote, so its edit form must show the area saved with it.
        item(rv, 1).findViewById<View>(R.id.rlAddressEditing).performClick()
        val edit = start<NewAddressActivity>(nextStarted())
        assertEquals(listOf("乙", "新疆维吾尔自治区 乌鲁木齐市 天山区"), listOf(edit.findViewById<EditText>(R.id.etName).text.toString(), edit.text(R.id.tvAddress)))
        edit.findViewById<EditText>(R.id.etName).setText("乙二")
        edit.findViewById<CompoundButton>(R.id.mSwitch).isChecked = true
        assertEquals("保存成功", toastAfter { edit.click(R.id.tvPreserve) })
        // Making this address default is expected to clear the default flag on the other two on
        // the server, which lists the default first.
        assertEquals(listOf("乙二" to "1", "甲" to "0", "钱十" to "0"), addresses(token).map { it.get("receiveUserName").asString to it.get("isDefault").asString })

        assertEquals("删除成功", toastAfter { item(rv, 2).findViewById<View>(R.id.rlDeleteAddress).performClick() })
        waitUntil("the list without it") { all.receivingAddressBeans.size == 2 }
        assertEquals(listOf("乙二", "钱十"), addresses(token).map { it.get("receiveUserName").asString })

        // both are deleted elsewhere: a pull to refresh empties the list
        addresses(token).forEach { Backend.post("/address/remove", mapOf("id" to it.get("id").asString), token) }
        pullToRefresh(all.findViewById(R.id.mSmartRefreshLayout))
        waitUntil("the empty list") { answered("/address/list") }
        assertEquals(emptyList<String>(), column(rv, R.id.userName))
    }

    @Test
    fun ordersAreListedByStatusAndCanBeReceivedDeletedCancelledPaidAgainAndCopied() {
        val token = Backend.signIn("13726000000")
        val address = Backend.saveAddress(token, "周九", remote = false, isDefault = "1")
        val shipped = order(token, address, "3")
        // Sending the order through the merchant route marks it shipped, with a carrier and a
        // tracking number.
        Backend.post("/merchant/order/send", mapOf("id" to shipped, "logisticsName" to "顺丰速运", "logisticsOrderNo" to "SF1234567890"))
        // the older unpaid order is a points one to a remote area, with freight to pay
        val unpaid = listOf(order(token, Backend.saveAddress(token, "吴十", remote = true), "3"), order(token, address, "2"))
        // Two seconds pass so the countdown is clearly below five minutes: 5:00 − 0:02 leaves
        // about 00:04:58, which is under the strict 00:04:59 bound. The fixed-width HH:MM:SS
        // strings compare in the same order as the times.
        Thread.sleep(2_000)

        val list = open<MineOrderActivity>("orderStatus" to "orderStatus")
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        rv.itemAnimator = null // rows are reused at once, not after fade-outs that a paused clock never ends
        waitUntil("the orders") { column(rv, R.id.tvResult).size == 3 }
        assertEquals(listOf("待付款", "待付款", "待收货"), column(rv, R.id.tvResult))
        // the shipped tab is left before its list comes
        list.click(R.id.tvShouhuo)
        list.click(R.id.tvFuKuan)
        waitUntil("the unpaid tab") { answered("/order/list") }
        assertEquals(listOf("待付款", "待付款"), column(rv, R.id.tvResult))
        // five minutes to pay, counted from the orders' creation two seconds ago
        assertTrue(column(rv, R.id.tvTime).all { it > "00:04:00" && it < "00:04:59" })
        // Rows are newest first: the product 2 order, with no freight, hides tvExpense, and the
        // older points order to the remote area shows it.
        assertEquals(listOf(View.GONE, View.VISIBLE), rows(rv).mapNotNull { it.findViewById<View>(R.id.tvExpense)?.visibility })
        // The first row with a cancel button is the newest unpaid order, which is the product 2
        // one.
        tapRow(rv, R.id.tvCancelOrder)
        assertEquals("订单已取消", toastAfter { confirm("您确定取消订单么？") })
        waitUntil("one left") { column(rv, R.id.tvResult) == listOf("待付款") }
        // Newest first, the server now holds the cancelled order at 100, the other unpaid one at 0
        // and the shipped one at 20.
        assertEquals(listOf(100, 0, 20), orders(token).map { it.get("orderStatus").asInt })
        assertPaymentFailed(toastAfter { tapRow(rv, R.id.tvPayAmount) })

        // the details of the shipped order: copy its numbers, confirm receipt there
        list.click(R.id.tvShouhuo)
        waitUntil("the shipped tab") { column(rv, R.id.tvResult) == listOf("待收货") }
        tapRow(rv, R.id.onclickContent)
        val details = start<MineOrderDetailsActivity>(nextStarted())
        val rows = details.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("the details") { details.findViewById<View>(R.id.rlConfirmGoods).isShown }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        tapRow(rows, R.id.tvCopyCardPsw)
        // Index 2 is the oldest order, the shipped one, and its orderCode is what the first copy
        // button copies.
        assertEquals(orders(token)[2].get("orderCode").asString, clipboard.primaryClip!!.getItemAt(0).text)
        tapRow(rows, R.id.tvCopyPackageNo)
        assertEquals("SF1234567890", clipboard.primaryClip!!.getItemAt(0).text)
        details.click(R.id.tvConfirmGoods)
        // Confirming receipt closes the details screen and moves the order to the done tab.
        assertEquals("已确认收货", toastAfter { confirm("您确定要收货么？") })
        assertTrue(details.isFinishing)

        list.click(R.id.tvWancheng)
        waitUntil("the done tab") { column(rv, R.id.tvResult) == listOf("已完成") }
        tapRow(rv, R.id.tvDeleteOrder)
        assertEquals("删除成功", toastAfter { confirm("您确定要删除订单么？") })
        waitUntil("an empty tab") { column(rv, R.id.tvResult).isEmpty() }
        // Only the two unpaid orders remain, newest first, including the cancelled one.
        assertEquals(listOf(unpaid[1], unpaid[0]), orders(token).map { it.get("id").asString })
    }

    @Test
    fun anArticleShowsItsTitleAndContent() {
        val article = open<BannerWebActivity>("id" to "1")
        waitUntil("the article") { article.text(R.id.tvTitle) == "新人指南" }
        assertTrue(loadedPage(article.findViewById(R.id.mWebView)).contains("<p>登录后即可浏览福盒与盲盒，邀请好友获得助力值。</p>"))
    }

    @Test
    fun theImageViewerStartsAtTheGivenImageCountsPagesAndCloses() {
        // The position extra is a string, yet it still opens image index 1, which the viewer
        // counts as 2/2.
        val viewer = start<ImageDetailsActivity>(Intent(app, ImageDetailsActivity::class.java)
            .putExtra("imgList", arrayListOf("https://api.example/images/a.png", "https://api.example/images/b.png")).putExtra("position", "1"))
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(listOf(1, 2, "2/2"), listOf(pager.currentItem, pager.adapter!!.count, viewer.text(R.id.page_text)))
        pager.currentItem = 0
        assertEquals("1/2", viewer.text(R.id.page_text))
        viewer.click(R.id.rl_go_back)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun orderingRefusesAMissingAddressAndANumberSomeoneElseHolds() {
        val other = tokenOf("13712000002")
        val otherAddress = Backend.saveAddress(other, "吴一", remote = false)
        val token = Backend.signIn("13712000003")
        val box = open<ProductDetailsActivity>("id" to "5")
        waitUntil("the box") { box.detailsBean != null }
        // The first two free numbers of box 5 are taken here, so the box needs at least two.
        val (mine, theirs) = freeSubNos("5")
        box.click(R.id.tvGoPay)
        // Dialog rows are the numbers in order starting at 1, so number n sits at index n − 1.
        item(latestDialog().findViewById(R.id.mNumRecyclerView), mine.toInt() - 1).performClick()
        latestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        val intent = nextStarted()
        val submit = start<SubmitOrderActivity>(intent)
        waitUntil("the quote") { submit.text(R.id.tvAmountPrice) == "39.90" }
        assertTrue(submit.findViewById<View>(R.id.rlAddress).isShown)
        assertEquals("请添加收货地址", toastAfter { submit.click(R.id.tvSubmitOrder) })

        Backend.saveAddress(token, "郑二", remote = false, isDefault = "1")
        // The same intent is started again, so the new screen loads the default address that now
        // exists.
        val again = start<SubmitOrderActivity>(intent)
        waitUntil("the default address") { again.text(R.id.tvAddressName) == "郑二" }
        // The other user now holds both numbers, so submitting the earlier pick is refused and no
        // order is made for this user.
        val held = order(other, otherAddress, "5", mine, theirs)
        assertEquals(mine + "号已被选中或已售出，请重新选择", toastAfter { again.click(R.id.tvSubmitOrder) })
        assertTrue(orders(token).isEmpty())

        // back on the product, the held numbers can't be picked
        val reopened = open<ProductDetailsActivity>("id" to "5")
        waitUntil("the box") { reopened.detailsBean != null }
        reopened.click(R.id.tvGoPay)
        // A number held by someone else cannot be picked: the dialog shows a toast and the pick
        // list stays empty.
        assertEquals("该号码已被用户选中,等待付款中,5分钟未付款该号码会释放出来~",
            toastAfter { item(latestDialog().findViewById(R.id.mNumRecyclerView), theirs.toInt() - 1).performClick() })
        assertTrue(reopened.positionList.isEmpty())
        // The other user's order is cancelled, which frees both numbers again.
        Backend.post("/order/cancel", mapOf("id" to held), other)
    }

    @Test
    fun anAreaTheProductIsNotSentToIsRefusedByTheQuoteAndTheOrder() {
        val token = Backend.signIn("13712000004")
        // The default address is in an area the product is not sent to, so both the quote and the
        // order must be refused.
        Backend.post("/address/save", mapOf("receiveUserName" to "冯三", "receiveUserPhone" to "13700000000", "isDefault" to "1",
            "provinceCode" to "540000", "provinceName" to "西藏自治区", "cityCode" to "540100", "cityName" to "拉萨市",
            "districtCode" to "540102", "districtName" to "城关区", "addressDetail" to "一号路"), token)
        val details = open<ProductDetailsActivity>("id" to "1")
        waitUntil("the product") { details.detailsBean != null }
        details.click(R.id.tvGoPay)
        // lateinit lets the activity be assigned inside the lambda that captures the toast from
        // opening it.
        lateinit var submit: SubmitOrderActivity
        assertEquals("该地区暂不支持配送", toastAfter { submit = start(nextStarted()) })
        assertEquals("该地区暂不支持配送", toastAfter { submit.click(R.id.tvSubmitOrder) })
        assertTrue(orders(token).isEmpty())
    }

    @Test
    fun aStaleOrderCanNoLongerBePaidOrCancelledFromItsDetails() {
        val token = Backend.signIn("13726000001")
        val id = order(token, Backend.saveAddress(token, "陈四", remote = false, isDefault = "1"), "2")
        val details = open<MineOrderDetailsActivity>("id" to id, "productType" to "0")
        waitUntil("the pay bar") { details.findViewById<View>(R.id.rlGoPay).isShown }
        // The order is cancelled on the server while its details screen is open, so the screen
        // still offers to pay and cancel.
        Backend.post("/order/cancel", mapOf("id" to id), token)
        assertEquals("订单已失效，无法支付", toastAfter { details.click(R.id.tvToPay) })
        details.click(R.id.tvCancelDeal)
        assertEquals("该订单不能取消", toastAfter { confirm("您确定取消订单么？") })
        // Both refusals leave the details screen open.
        assertFalse(details.isFinishing)
    }
}
