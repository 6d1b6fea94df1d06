/*
 * Displays a read-only transfer record built from three string extras: time, amount and
 * description. The description is shown as text and also selects the icon. The exact text 你已转账
 * loads icon_transfer_from, and any other value loads icon_transfer_to.
 */
package cn.rongcloud.im.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.rongcloud.im.R
import com.bumptech.glide.Glide

class TransferDetailActivity : TitleBaseActivity() {
    companion object {
        /**
         * Values are shown exactly as given, except that money gets a ￥ prefix, so the amount
         * should be passed without a currency sign.
         */
        fun startIntent(context: Context, time: String, money: String, describe: String) {
            val intent = Intent(context, TransferDetailActivity::class.java)
            intent.putExtra("time", time)
            intent.putExtra("money", money)
            intent.putExtra("describe", describe)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_detail)
        findViewById<TextView>(R.id.tv_time).text = intent.getStringExtra("time")
        val describe = intent.getStringExtra("describe")
        findViewById<TextView>(R.id.tv_describe).text = describe
        findViewById<TextView>(R.id.tv_money).text = "￥" + intent.getStringExtra("money")
        // This is an exact string match, so any other wording, or null when the extra is absent,
        // falls through to the icon_transfer_to branch.
        if (describe == "你已转账") {
            Glide.with(this@TransferDetailActivity)
                .load(R.drawable.icon_transfer_from)
                .into(findViewById<ImageView>(R.id.iv_picture))
        } else {
            Glide.with(this@TransferDetailActivity)
                .load(R.drawable.icon_transfer_to)
                .into(findViewById<ImageView>(R.id.iv_picture))
        }
    }
}
