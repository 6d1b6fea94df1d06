/*
 * Shows the detail screen for one red packet, filling in the sender's header at once and the
 * amounts and recipients once a network reply comes back. Callers open it through startIntent,
 * which packs the sender id, a "/&"-separated extra string, the isGroupRed flag and a fallback
 * name and portrait into the intent. onCreate builds the header and list adapter and then calls
 * getData. getData fetches the detail off the main thread and applies it on the UI thread, with
 * one branch for group packets ("1") and one for private packets. The top-right menu opens a
 * bottom dialog linking to two record screens.
 */
package cn.rongcloud.im.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.BaseActivity
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.ui.widget.SelectableRoundedImageView
import cn.rongcloud.im.utils.MyTimeUtils
import cn.rongcloud.im.utils.UiUtils

import com.bumptech.glide.Glide
import com.ralrerex.boss.utils.ext.launch
import com.ralrerex.boss.utils.ext.toList
import com.ralrerex.boss.utils.ext.verticalOrientation

import io.rong.imkit.RongIM
import io.rong.imkit.userinfo.RongUserInfoManager

import org.json.JSONObject

class RedPacketDetailActivity : BaseActivity() {
    /**
     * Row binder for the recipient list; getData fills it only after the request returns, so it
     * must exist before getData runs.
     */
    private lateinit var mAdapter: BaseAdapter
    /**
     * Name shown for the recipient row of a private packet when the current user is not the
     * recipient.
     */
    private lateinit var userName: String
    private lateinit var portraitUri: String

    companion object {
        /**
         * userName and portraitUri default to empty strings, so launches through here always carry
         * both extras, which onCreate reads with non-null assertions.
         */
        fun startIntent(
            context: Context,
            senderUid: String,
            extra: String,
            isGroupRed: String,
            userName: String = "",
            portraitUri: String = ""
        ) {
            val intent = Intent(context, RedPacketDetailActivity::class.java)
            intent.putExtra("senderUid", senderUid)
            intent.putExtra("extra", extra)
            intent.putExtra("isGroupRed", isGroupRed)
            intent.putExtra("userName", userName)
            intent.putExtra("portraitUri", portraitUri)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet_detail)
        setStatusBarTransparent()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            showSelectDialog()
        }
        // The cached user info can be null, in which case the placeholder portrait shows and the
        // name part of the title is empty.
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(intent.getStringExtra("senderUid"))
        Glide.with(this).load(userInfo?.portraitUri).placeholder(R.drawable.rc_default_portrait)
            .into(findViewById<SelectableRoundedImageView>(R.id.iv_head_pic))
        findViewById<TextView>(R.id.tv_red_packet_describe).text = "${userInfo?.name ?: ""}的红包"

        // The extra string must hold at least three "/&"-separated fields: the third is the
        // blessing shown here and the second is sent with the detail request. Fewer fields throw
        // IndexOutOfBoundsException.
        val extra = intent.getStringExtra("extra")!!.split("/&")
        findViewById<TextView>(R.id.tv_red_packet_bless).text = extra[2]

        portraitUri = intent.getStringExtra("portraitUri")!!
        userName = intent.getStringExtra("userName")!!

        // Each item is read as a JSON object with keys money, portraitUri, name, getTime and luck,
        // matching both the server's user entries and the row built for private packets.
        mAdapter = BaseAdapter(R.layout.item_red_packet_list) { _, item, view ->
            view.findViewById<TextView>(R.id.tv_money).text = item.getString("money") + "元"
            Glide.with(view.context).load(item.getString("portraitUri"))
                .placeholder(R.drawable.rc_default_portrait)
                .into(view.findViewById<SelectableRoundedImageView>(R.id.iv_head_pic))
            view.findViewById<TextView>(R.id.tv_nick_name).text = item.getString("name")
            // Seconds become milliseconds by appending three zeros, so "1234" becomes "1234000".
            // An empty getTime yields exactly "000" and the time view is left unset.
            val getTime = item.getString("getTime") + "000"
            if (getTime != "000") {
                view.findViewById<TextView>(R.id.tv_time).text =
                    MyTimeUtils.formatTime(getTime.toLong())
            }

            // Only a luck value of "1" shows the good-luck badge, and rows built for private
            // packets set it to "0".
            view.findViewById<Group>(R.id.group_good_luck).visibility = if (item.getString("luck") == "1") View.VISIBLE else View.GONE
        }

        // Adapter and layout are attached before getData so the reply can be shown as soon as it
        // arrives.
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_content).verticalOrientation(this)
        getData()
    }

    /**
     * Reuses the password dialog layout and relabels its two buttons. Each button dismisses the
     * dialog before opening its screen.
     */
    private fun showSelectDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_edit_password)
        UiUtils.setBottomDialog(dialog)
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_edit_psd).text = "红包明细"
        dialog.findViewById<TextView>(R.id.tv_edit_psd).setOnClickListener {
            dialog.dismiss()
            TotalRedPacketActivity.startIntent(this)
        }

        dialog.findViewById<TextView>(R.id.tv_forget_psd).text = "转账记录"
        dialog.findViewById<TextView>(R.id.tv_forget_psd).setOnClickListener {
            dialog.dismiss()
            ChargeRecordActivity.startIntent(this)
        }

        dialog.show()
    }

    private fun getData() {
        launch({
            run {
                // blockingFirst waits on launch's worker thread. All view changes are then
                // posted through runOnUiThread.
                val body = NetworkService.apiService.redPacketDetail(
                    RongIM.getInstance().currentUserId,
                    intent.getStringExtra("extra")!!.split("/&")[1],
                    intent.getStringExtra("isGroupRed")!!
                ).blockingFirst()

                // body.string() reads the response stream, so the body is parsed once and the
                // JSONObject is reused below.
                val json = JSONObject(body.string())

                runOnUiThread {
                    // Any code other than 200 leaves the screen as onCreate set it up, with no
                    // message.
                    if (json.getInt("code") == 200) {
                        val result = json.getJSONObject("data")
                        if ("1" == intent.getStringExtra("isGroupRed")) {
                            val getMoney = result.getString("getMoney")
                            // The received amount shows only when getMoney is non-empty and parses
                            // to a non-zero float: "0.00" hides it, and "5.20" shows "5.20".
                            if (!TextUtils.isEmpty(getMoney)) {
                                if (getMoney.toFloat() != 0f) {
                                    findViewById<TextView>(R.id.tv_amount).text = getMoney
                                    findViewById<Group>(R.id.group_got_red_packet).visibility =
                                        View.VISIBLE
                                } else {
                                    findViewById<Group>(R.id.group_got_red_packet).visibility =
                                        View.GONE
                                }
                            } else {
                                findViewById<Group>(R.id.group_got_red_packet).visibility =
                                    View.GONE
                            }

                            val users = result.getJSONArray("users")
                            // The claimed count is the length of the users array, so with 3
                            // entries and rednum 10 the line reads "领取3/10".
                            findViewById<TextView>(R.id.tv_red_packet_situation).text =
                                "红包金额：${result.getString("money")}，领取${users.length()}/${result.getString(
                                    "rednum"
                                )}"
                            // An empty users array leaves the adapter untouched rather than
                            // passing it an empty list.
                            if (users.length() > 0) {
                                mAdapter.updateData(users.toList())
                            }
                        } else {//私人红包
                            // A private packet has no users array, so a single row is built by
                            // hand in the same shape the adapter reads.
                            val userInfo = JSONObject()
                            val status = result.getString("status")
                            when {
                                "1" == status -> {
                                    userInfo.put("money", result.getString("momey"))
                                    userInfo.put("getTime", result.getString("getTime"))
                                    userInfo.put("luck", "0")
                                    // The recipient is compared with the id stored in the
                                    // "userInfo" preferences. If they match, the row uses the
                                    // stored profile and the amount header is shown. Otherwise the
                                    // name and portrait from the intent are used.
                                    val sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                                    val userId = sp.getString("id", "")
                                    if (result.getString("toUserId") == userId) {
                                        userInfo.put("name", sp.getString("name", ""))
                                        userInfo.put("portraitUri", sp.getString("portraitUri", ""))
                                        findViewById<TextView>(R.id.tv_amount).text =
                                            result.getString("momey")
                                        findViewById<Group>(R.id.group_got_red_packet).visibility =
                                            View.VISIBLE
                                    } else {
                                        userInfo.put("name", userName)
                                        userInfo.put("portraitUri", portraitUri)
                                    }
                                    mAdapter.updateData(userInfo)
                                    findViewById<TextView>(R.id.tv_red_packet_situation).text =
                                        "1个红包共${result.getString("momey")}元"
                                }
                                "0" == status -> {
                                    findViewById<TextView>(R.id.tv_red_packet_situation).text =
                                        "红包金额：${result.getString("momey")}元，等待对方领取"
                                }
                            }
                        }

                    }
                }
            }
        })
    }
}
