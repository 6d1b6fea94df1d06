/*
 * Tests the goods market. It covers the discovery tab's two-column list, paged by drag gestures,
 * and publishing goods with a picked and uploaded picture. It also covers the shop screens for
 * one's own and another user's goods, and the detail screen's delete and chat actions. Goods live
 * in wallet.goods, which starts with three entries that addGoods appends to, and pages hold ten.
 * Paging state is read from each screen's mCurrentPage, and the list contents from the adapter's
 * mDatas.
 */
package cn.rongcloud.im.market

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.AppTest
import cn.rongcloud.im.R
import cn.rongcloud.im.TestServer
import cn.rongcloud.im.clickText
import cn.rongcloud.im.meTab
import cn.rongcloud.im.started
import cn.rongcloud.im.text
import cn.rongcloud.im.type
import cn.rongcloud.im.textViews
import cn.rongcloud.im.ui.activity.ConversationActivity
import cn.rongcloud.im.ui.activity.MainActivity
import cn.rongcloud.im.ui.activity.PublishActivity
import cn.rongcloud.im.ui.activity.ShopActivity
import cn.rongcloud.im.ui.activity.ShopDetailActivity
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.ui.fragment.MainNewDiscoveryFragment
import cn.rongcloud.im.wallet.toastAfter
import cn.rongcloud.im.waitUntil
import cn.rongcloud.im.walletserver.Wallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MarketTest : AppTest() {
    /**
     * Ids start at 100 plus the current size, so they stay clear of the starting ids and of each
     * other. Every added goods shares one picture, price and time.
     */
    private fun addGoods(count: Int, uid: String = "u1") = repeat(count) {
        wallet.goods.add(Wallet.Goods().apply {
            id = 100 + wallet.goods.size; this.uid = uid; img = "uploads/goods1.png"
            title = "商品$id"; content = "描述$id"; price = "1"; time = 1700000000000
        })
    }

    /**
     * Opens the main screen, switches to the discovery tab, and waits until its list view exists.
     */
    private fun discovery(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        clickText(main, "发现")
        waitUntil { main.findViewById<RecyclerView?>(R.id.recycler) != null }
        return main to main.findViewById(R.id.recycler)
    }

    /**
     * Lists every goods the adapter holds, not just the rows on screen.
     */
    private fun titles(rv: RecyclerView) = (rv.adapter as BaseAdapter).mDatas.map { it.getString("title") }

    /** A finger drag that stops before lifting (no fling): [toEnd] moves the list toward its end. */
    private fun drag(rv: RecyclerView, toEnd: Boolean) {
        val t = SystemClock.uptimeMillis()
        val dy = if (toEnd) -1f else 1f
        fun send(action: Int, at: Long, y: Float) =
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, 50f, 200f + dy * y, 0))
        send(MotionEvent.ACTION_DOWN, 0, 0f)
        send(MotionEvent.ACTION_MOVE, 10, 50f)
        for (at in listOf(20L, 1000L, 1100L)) send(MotionEvent.ACTION_MOVE, at, 5000f)
        send(MotionEvent.ACTION_UP, 1150, 5000f)
    }

    /**
     * Builds the activity from the intent that from last started for cls, so its extras carry
     * over.
     */
    private fun <T : Activity> open(cls: Class<T>, from: Activity): T = Robolectric.buildActivity(cls, from.started(cls)).setup().get()

    @Test fun discoveryShowsGoodsInTwoColumns() {
        addGoods(9)
        val (_, rv) = discovery()
        // 3 starting plus 9 added makes 12, but the first page holds 10. Two cells sharing one top
        // shows that the list has two columns.
        waitUntil { titles(rv).size == 10 && rv.childCount > 1 }
        val cell = rv.getChildAt(0)
        assertEquals(listOf("绿植一盆", "好养活，送花盆", "￥25"),
            listOf(R.id.tv_title, R.id.tv_describe, R.id.tv_money).map { cell.findViewById<TextView>(it).text.toString() })
        assertEquals(cell.top, rv.getChildAt(1).top)
        waitUntil { cell.findViewById<ImageView>(R.id.iv_picture).drawable != null } // served by the stand-in
    }

    @Test fun discoveryStepsBackOnAnEmptyPageReloadsAtTheTopAndRetriesAfterAnError() {
        addGoods(9)
        val (main, rv) = discovery()
        waitUntil { titles(rv).size == 10 }
        drag(rv, toEnd = true)
        // The second page adds the remaining 2, making 12.
        waitUntil { titles(rv).size == 12 }
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MainNewDiscoveryFragment>().single()
        drag(rv, toEnd = true) // page 3 is empty
        // mCurrentPage moves to 3 at once and drops back to 2 once the empty page returns.
        assertEquals(3, fragment.mCurrentPage)
        waitUntil { fragment.mCurrentPage == 2 }
        addGoods(9) // 21 goods: page 3 holds one
        drag(rv, toEnd = true) // page 3 again
        // Page 3 now adds its one goods, making 13.
        waitUntil { titles(rv).size == 13 }
        drag(rv, toEnd = false)
        // Pulling at the top reloads only the first page, so 10 remain.
        waitUntil { titles(rv).size == 10 }
        val u2 = wallet.users.remove("u2")!! // the server now fails on u2's goods
        drag(rv, toEnd = false)
        waitUntil { ShadowToast.getTextOfLatestToast() == "获取商品数据出错" }
        wallet.users["u2"] = u2
        // Renaming the first goods shows that the next pull fetches fresh data.
        wallet.goods[0].title = "改过的绿植"
        drag(rv, toEnd = false)
        waitUntil { titles(rv).firstOrNull() == "改过的绿植" && titles(rv).size == 10 }
        drag(rv, toEnd = true)
        drag(rv, toEnd = true) // while page 2 is loading
        // The second drag starts no extra load: 20 rows from two pages, and the page stays at 2.
        waitUntil { titles(rv).size == 20 }
        assertEquals(2, fragment.mCurrentPage)
        TestServer.down { assertEquals("获取商品数据出现未知错误", toastAfter { drag(rv, toEnd = true) }) }
        drag(rv, toEnd = true) // page 3 again
        assertEquals(3, fragment.mCurrentPage)
        waitUntil { fragment.mCurrentPage == 2 }
    }

    /**
     * Publishing is reached from the discovery tab's 发布 button; the main screen is returned so its
     * list can be checked later.
     */
    private fun publishScreen(): Pair<PublishActivity, MainActivity> {
        val (main, _) = discovery()
        clickText(main, "发布")
        return open(PublishActivity::class.java, main) to main
    }

    /** Picks a picture in the system picker; returns its bytes once the uploaded one shows. */
    private fun pickPicture(publish: PublishActivity): ByteArray {
        // The picture is picked through a dialog fragment's album entry. The screen asks for it
        // with an ACTION_GET_CONTENT request, answered here with a content Uri.
        publish.findViewById<ImageView>(R.id.iv_picture).performClick()
        waitUntil { publish.supportFragmentManager.findFragmentByTag("select_picture_dialog")?.view != null }
        val dialog = publish.supportFragmentManager.findFragmentByTag("select_picture_dialog")!!
        textViews(dialog.requireView()).first { it.text == "从相册选择" }.performClick()
        val picked = Uri.parse("content://media/external/images/media/7")
        val bytes = Wallet::class.java.getResourceAsStream("/uploads/goods2.png")!!.readBytes()
        // The bytes are registered for the Uri before the result is delivered, so the screen can
        // read them while handling it.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(picked, bytes.inputStream())
        val pick = shadowOf(publish).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        waitUntil { publish.findViewById<ImageView>(R.id.iv_picture).drawable != null }
        return bytes
    }

    @Test fun publishUploadsThePictureSendsTheGoodsAndItIsListed() {
        val (publish, main) = publishScreen()
        val picture = pickPicture(publish)
        publish.type(R.id.et_title, "旧书一套")
        publish.type(R.id.et_price, "12.5")
        publish.type(R.id.et_describe, "九成新")
        clickText(publish, "发布")
        waitUntil { publish.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val g = wallet.goods[0]
        assertEquals(listOf("u1", "旧书一套", "12.5", "九成新"), listOf(g.uid, g.title, g.price, g.content))
        // The stored image is a URL on the local server, and the uploaded file holds exactly the
        // picked bytes.
        assertTrue(g.img.startsWith("http://127.0.0.1:"))
        assertTrue(picture.contentEquals(wallet.file(g.img.substringAfterLast('/'))))
        val rv = main.findViewById<RecyclerView>(R.id.recycler)
        // The list still shows the 3 it loaded first; a pull toward the start reloads it with the
        // new goods on top.
        waitUntil { titles(rv).size == 3 }
        drag(rv, toEnd = false)
        waitUntil { titles(rv).firstOrNull() == "旧书一套" }
    }

    @Test fun publishRefusesEachMissingFieldInOrder() {
        val (publish, _) = publishScreen()
        // Each tap returns the newest toast. The picture, title, price and description are checked
        // in that order, and nothing is published, so the count stays at 3.
        val publishTap = { clickText(publish, "发布"); ShadowToast.getTextOfLatestToast() }
        assertEquals("你还没有上传图片", publishTap())
        pickPicture(publish)
        assertEquals("你还没有填写标题", publishTap())
        publish.type(R.id.et_title, "旧书")
        assertEquals("你还没有填写价钱", publishTap())
        publish.type(R.id.et_price, "3")
        assertEquals("你还没有填写描述", publishTap())
        assertEquals(3, wallet.goods.size)
    }

    @Test fun publishAndItsUploadReportAFailedNetwork() {
        val (publish, _) = publishScreen()
        pickPicture(publish)
        listOf(R.id.et_title, R.id.et_price, R.id.et_describe).forEach { publish.type(it, "1") }
        // With the server down, publishing and picture upload each report their own error.
        TestServer.down {
            assertEquals("发布出现异常", toastAfter { clickText(publish, "发布") })
            assertEquals("上传图片出现异常", toastAfter { pickPicture(publish) })
        }
    }

    @Test fun shopShowsMyGoodsFromTheMeTabAndAnothersWithPaging() {
        // From the Me tab the shop entry opens the user's own shop, which lists only u1's two
        // goods.
        val main = meTab()
        main.findViewById<View>(R.id.siv_shop).performClick()
        val mine = open(ShopActivity::class.java, main)
        assertEquals("我的商城", mine.titleBar.title)
        val rv = mine.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { titles(rv) == listOf("绿植一盆", "九成新自行车") }

        // u2 ends up with 11 goods: 10 on the first page and 1 on the second.
        addGoods(10, "u2")
        val his = Robolectric.buildActivity(ShopActivity::class.java, Intent().putExtra("uid", "u2")).setup().get()
        assertEquals("他的商城", his.titleBar.title)
        val rv2 = his.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { titles(rv2).size == 10 && titles(rv2)[0] == "蓝牙耳机" }
        drag(rv2, toEnd = true)
        drag(rv2, toEnd = true) // while page 2 is loading
        waitUntil { titles(rv2).size == 11 }
        assertEquals(2, his.mCurrentPage)
        TestServer.down { assertEquals("获取商品数据出现未知错误", toastAfter { drag(rv2, toEnd = false) }) }
        drag(rv2, toEnd = false)
        waitUntil { titles(rv2) == listOf("蓝牙耳机") }
    }

    /**
     * With only the three starting goods loaded, the wanted one is found among the first two
     * cells.
     */
    private fun detailOf(title: String): ShopDetailActivity {
        val (main, rv) = discovery()
        waitUntil { titles(rv).size == 3 && rv.childCount >= 2 }
        (0 until 2).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_title).text == title }.performClick()
        return open(ShopDetailActivity::class.java, main)
    }

    @Test fun detailOfOwnGoodsShowsItAndDeletes() {
        val detail = detailOf("绿植一盆")
        assertEquals(listOf("￥25", "绿植一盆", "好养活，送花盆", "张三", "删除"),
            listOf(R.id.tv_price, R.id.tv_title1, R.id.tv_describe, R.id.tv_nick_name, R.id.tv_chat).map { detail.text(it) })
        // The time is shown as year-month-day hours:minutes.
        assertTrue(detail.text(R.id.tv_time).matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        // A failed delete leaves the screen open; the next delete finishes it and removes id 3,
        // leaving 2 and 1.
        TestServer.down { assertEquals("删除出现异常", toastAfter { clickText(detail, "删除") }) }
        clickText(detail, "删除")
        waitUntil { detail.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(2, 1), wallet.goods.map { it.id })
    }

    @Test fun detailOfAnothersGoodsOpensAPrivateChatWithTheSeller() {
        val detail = detailOf("蓝牙耳机")
        assertEquals("李四", detail.text(R.id.tv_nick_name))
        // For another user's goods the button reads 聊天 and opens a private chat with the seller;
        // nothing is deleted.
        clickText(detail, "聊天")
        val chat = open(ConversationActivity::class.java, detail)
        assertEquals("李四", chat.titleBar.title)
        assertEquals("u2", chat.mFriendDetailInfo.id)
        assertEquals(3, wallet.goods.size)
    }
}
