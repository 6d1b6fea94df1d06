/*
 * Shows a product listing from a JSON string passed in the "content" extra, and lets the viewer
 * either chat with the poster or delete the listing. startIntent builds the intent, and onCreate
 * parses the JSON once and fills every view from it. The button label chosen in onCreate decides
 * which action a click runs. deleteGood calls the delete API and closes the screen when the reply
 * carries code 200.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.widget.SelectableRoundedImageView
import cn.rongcloud.im.utils.ToastUtils
import com.bumptech.glide.Glide
import com.ralrerex.boss.utils.ext.launch
import io.rong.imlib.model.Conversation
import okhttp3.ResponseBody
import org.json.JSONObject

class ShopDetailActivity : TitleBaseActivity() {
    companion object {
        /**
         * The content must be a JSON object string with the keys img, price, time, title, content,
         * uid, portraitUri, nickname and id; org.json getString throws if any of them is missing.
         */
        fun startIntent(context: Context, content: String) {
            val intent = Intent(context, ShopDetailActivity::class.java)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_detail)
        titleBar.setTitle("商品详情")
        val jsonObject = JSONObject(intent.getStringExtra("content"))
        Glide.with(this@ShopDetailActivity)
            .load(jsonObject.getString("img"))
            .into(findViewById<ImageView>(R.id.iv_picture))
        findViewById<TextView>(R.id.tv_price).text = "￥${jsonObject.getString("price")}"
        findViewById<TextView>(R.id.tv_time).text = jsonObject.getString("time")
        findViewById<TextView>(R.id.tv_title1).text = jsonObject.getString("title")
        findViewById<TextView>(R.id.tv_describe).text = jsonObject.getString("content")
        val tvChat = findViewById<TextView>(R.id.tv_chat)
        // The label also serves as the mode flag for the click listener: the poster's own listings
        // (uid equal to the logged-in IM id) get 删除 and all others get 聊天.
        tvChat.text = if (IMManager.getInstance().currentId == jsonObject.getString("uid")) {
            "删除"
        } else {
            "聊天"
        }
        Glide.with(this@ShopDetailActivity)
            .load(jsonObject.getString("portraitUri"))
            .placeholder(R.drawable.rc_default_portrait)
            .into(findViewById<SelectableRoundedImageView>(R.id.iv_head_pic))
        findViewById<TextView>(R.id.tv_nick_name).text = jsonObject.getString("nickname")
        findViewById<TextView>(R.id.tv_chat).setOnClickListener {
            // The branch is chosen by comparing the current label text, so this literal must stay
            // identical to the one assigned above.
            if (findViewById<TextView>(R.id.tv_chat).text == "删除") {
                deleteGood(jsonObject.getString("id"))
            } else {
                // Opens a private conversation whose target id is the poster's uid and whose title
                // is their nickname.
                val intent = Intent(this@ShopDetailActivity, ConversationActivity::class.java)
                intent.putExtra("targetId", jsonObject.getString("uid"))
                intent.putExtra("ConversationType", Conversation.ConversationType.PRIVATE.name)
                intent.putExtra("title", jsonObject.getString("nickname"))
                startActivity(intent)
            }
        }
    }

    private fun deleteGood(id: String) {
        launch({
            run {
                val observable = NetworkService.apiService.deleteGood(id)
                // blockingFirst waits on the current thread until the API observable emits its
                // first response.
                val responseBody: ResponseBody = observable.blockingFirst()
                // 数据返回到主线程
                val json = JSONObject(responseBody.string())
                runOnUiThread {
                    // Only code 200 counts as success, and finish() then leaves the screen; any
                    // other code keeps the page open and shows an error toast.
                    if (200 == json.getInt("code")) {
                        ToastUtils.showToast("删除成功")
                        finish()
                    } else {
                        ToastUtils.showToast("删除出错")
                    }
                }
            }
        }, {
            // This second lambda given to launch shows a generic failure toast instead of the
            // success or error result.
            ToastUtils.showToast("删除出现异常")
        })
    }
}
