/*
 * Shows the signed-in user's red-packet history as a paged list, either received or sent, in group
 * or single chats, under a header with the total amount and count. onCreate fills the header from
 * the current user's info, sets up row binding through BaseAdapter, and loads page 1 of received
 * group packets. A scroll listener asks for the next page when the list comes to rest on its last
 * item after a downward scroll. The title-bar dialog switches mtype and two tabs switch
 * isGroupRedPackage; each switch resets mCurrentPage to 1. Both fetch methods share mCurrentPage,
 * isLoading and these two flags, run the request through launch and apply the result inside
 * runOnUiThread.
 */
package cn.rongcloud.im.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.ui.widget.SelectableRoundedImageView
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.utils.UiUtils

import com.bumptech.glide.Glide
import com.ralrerex.boss.utils.ext.launch
import com.ralrerex.boss.utils.ext.toList
import com.ralrerex.boss.utils.ext.verticalOrientation

import io.rong.imkit.RongIM
import io.rong.imkit.userinfo.RongUserInfoManager
import io.rong.imkit.utils.TimeUtils
import io.rong.imlib.model.UserInfo

import org.json.JSONObject

class TotalRedPacketActivity : TitleBaseActivity() {
    /**
     * One-based page number sent with each request; it is raised before a next-page fetch and
     * lowered again when that later page fails or comes back empty, but it never drops below 1.
     */
    private var mCurrentPage: Int = 1
    /**
     * True when the latest onScrolled delta was downward; the tab handlers reset it so a list
     * resting at its bottom does not page right after a switch.
     */
    private var isSlidingToLast = false
    // Set while a page request is on its way, so a bottom scroll does not ask for another page.
    private var isLoading = false

    companion object {
        fun startIntent(context: Context) {
            var intent = Intent(context, TotalRedPacketActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var mAdapter: BaseAdapter
    private var mUserInfo: UserInfo? = null
    /**
     * Either "receive" or "send"; only the dialog changes it, and it picks both the fetch method
     * and how each row's time is shown.
     */
    private var mtype: String = "receive"
    /**
     * Sent to the server as "2" when true (group) and "0" when false (single).
     */
    private var isGroupRedPackage :Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_total_red_packet)
        titleBar.setTitle("群聊收到的红包")
        titleBar.btnRight.setImageResource(R.drawable.icon_more_gray)
        titleBar.btnRight.setOnClickListener { showSelectDialog() }
        // The header portrait and name come from this user info, and both fetch callbacks read the
        // name again when they rewrite the description.
        mUserInfo  = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().currentUserId)
        Glide.with(this).load(mUserInfo!!.portraitUri)
            .placeholder(R.drawable.rc_default_portrait)
            .into(findViewById<SelectableRoundedImageView>(R.id.iv_head_pic))
        findViewById<TextView>(R.id.tv_describe).text = "${mUserInfo!!.name}共收到"
        findViewById<RecyclerView>(R.id.rv_content).verticalOrientation(this)
        // Received rows show getTime as the server sends it; sent rows read createTime as seconds
        // and multiply by 1000 for TimeUtils, so "60" becomes 60000 ms.
        mAdapter = BaseAdapter(R.layout.item_red_packet) { _: Int, item: JSONObject, view: View ->
            view.findViewById<TextView>(R.id.tv_name).text = item.getString("userNickname")
            view.findViewById<TextView>(R.id.tv_money).text = "${item.getString("momey")}元"
            if (mtype == "receive") {
                view.findViewById<TextView>(R.id.tv_time).text = item.getString("getTime")
            } else {
                view.findViewById<TextView>(R.id.tv_time).text = TimeUtils.formatData(
                    this@TotalRedPacketActivity,
                    item.getString("createTime").toLong() * 1000
                )
            }
        }
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_content).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // 判断是否滚动到底部，并且是向下滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
                    // The page number is raised before the call so the fetch asks for the next
                    // page, e.g. 2 after the first load.
                    if (isSlidingToLast && !isLoading) {
                        //加载更多功能的代码
                        mCurrentPage++
                        if (mtype=="receive"){
                            receivedRedPacketList()
                        }else {
                            sendRedPaketList()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the last scroll delta counts, so an upward drag just before the list
                // settles blocks paging.
                isSlidingToLast = dy > 0
            }
        })
        // The first load uses the defaults: received packets, group chats, page 1.
        receivedRedPacketList()
        // Taps while single chats already show are ignored; otherwise the page resets to 1 so the
        // response refreshes the header and is passed to the adapter as a page-1 load.
        findViewById<TextView>(R.id.tv_single_red_package).setOnClickListener {
            if (isGroupRedPackage){
                isGroupRedPackage = false
                isSlidingToLast = false
                mCurrentPage = 1
                if (mtype=="receive"){
                    receivedRedPacketList()
                }else {
                    sendRedPaketList()
                }
            }

        }
        // Mirror of the single tab: it acts only when single chats show, then reloads page 1 for
        // the current mtype.
        findViewById<TextView>(R.id.tv_group_red_package).setOnClickListener {
            if (!isGroupRedPackage){
                isGroupRedPackage = true
                isSlidingToLast = false
                mCurrentPage = 1
                if (mtype=="receive"){
                    receivedRedPacketList()
                }else {
                    sendRedPaketList()
                }
            }

        }
    }

    /**
     * Picking either type resets to page 1 and refetches, keeping the current group or single
     * choice. Picking the type already shown still reloads it.
     */
    private fun showSelectDialog(){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_select_red_packet_type)
        UiUtils.setBottomDialog(dialog)
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_receive_red_packet).setOnClickListener {
            mCurrentPage = 1
            mtype = "receive"
            receivedRedPacketList()
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_send_red_packet).setOnClickListener {
            mCurrentPage = 1
            mtype = "send"
            sendRedPaketList()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * isLoading is set before launch so the scroll listener cannot start a second request. Both
     * the UI-thread result block and the error lambda clear it.
     */
    fun sendRedPaketList() {
        var cuid = RongIM.getInstance().currentUserId
        isLoading = true
        launch({
            this@TotalRedPacketActivity.run {
                // The second argument is "2" for group packets and "0" for single ones.
                // blockingFirst waits for the response on launch's background thread, not the
                // UI thread.
                var json = JSONObject(NetworkService.apiService
                    .sendRedPaketList(cuid, if (isGroupRedPackage) "2" else "0", "$mCurrentPage")
                    .blockingFirst().string())
                runOnUiThread {
                    isLoading = false
                    // Only code 200 is handled as success. On page 1 the header is rewritten with
                    // sendMoney, the total count and a title chosen by isGroupRedPackage.
                    if(json.getInt("code") == 200){
                        if (mCurrentPage==1){
                            findViewById<TextView>(R.id.tv_money).text = json.getString("sendMoney")
                            findViewById<TextView>(R.id.tv_describe).text = "${mUserInfo!!.name}共发出"
                            if (isGroupRedPackage){
                                titleBar.setTitle("群聊发出的红包")
                            }else{
                                titleBar.setTitle("单聊发出的红包")
                            }
                            findViewById<TextView>(R.id.tv_money_amount).text = "发出红包总数${json.getInt("total")}个"
                        }
                        // A missing "data" array leaves the adapter untouched. The second argument
                        // is true only for page 1.
                        json.optJSONArray("data")?.let { mAdapter.updateData(it.toList(),mCurrentPage == 1) }
                        // A later page that brought no rows is asked for again on the next scroll.
                        if (mCurrentPage > 1 && (json.optJSONArray("data")?.length() ?: 0) == 0) mCurrentPage--
                    }else{
                        // A failed later page rolls the counter back so the next bottom scroll
                        // asks for the same page again.
                        if (mCurrentPage > 1) mCurrentPage--
                        ToastUtils.showToast("获取红包列表出现异常")
                    }
                }
            }
        },{ isLoading = false; if (mCurrentPage > 1) mCurrentPage--; ToastUtils.showToast("出现异常") })
    }

    /**
     * Same flow as sendRedPaketList, except that it reads receivedMoney and uses the received
     * wording in the header and title.
     */
    fun receivedRedPacketList() {
        var cuid = RongIM.getInstance().currentUserId
        isLoading = true
        launch({
            this@TotalRedPacketActivity.run {
                // Arguments are the current user id, "2" or "0" for group or single, and the page
                // number as a string.
                var json = JSONObject(NetworkService.apiService
                    .receivedRedPacketList(cuid, if (isGroupRedPackage) "2" else "0", "$mCurrentPage")
                    .blockingFirst().string())
                runOnUiThread {
                    isLoading = false
                    if(json.getInt("code") == 200){
                        if (mCurrentPage==1){
                            findViewById<TextView>(R.id.tv_money).text = json.getString("receivedMoney")
                            findViewById<TextView>(R.id.tv_describe).text = "${mUserInfo!!.name}共收到"
                            if (isGroupRedPackage){
                                titleBar.setTitle("群聊收到的红包")
                            }else{
                                titleBar.setTitle("单聊收到的红包")
                            }
                            findViewById<TextView>(R.id.tv_money_amount).text = "收到红包总数${json.getInt("total")}个"
                        }
                        json.optJSONArray("data")?.let { mAdapter.updateData(it.toList(),mCurrentPage == 1) }
                        // A later page that brought no rows is asked for again on the next scroll.
                        if (mCurrentPage > 1 && (json.optJSONArray("data")?.length() ?: 0) == 0) mCurrentPage--
                    }else{
                        if (mCurrentPage > 1) mCurrentPage--
                        ToastUtils.showToast("获取红包列表出现异常")
                    }
                }
            }
        },{ isLoading = false; if (mCurrentPage > 1) mCurrentPage--; ToastUtils.showToast("出现异常") })
    }
}
