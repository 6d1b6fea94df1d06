/*
 * Shows the current user's bound bank cards as a vertical list and returns the tapped card to the
 * calling activity. onCreate builds the adapter and reads the user id from the "userInfo"
 * preferences into mId. It then calls getData, which fetches the list on launch's background
 * thread and passes the result array to the adapter on the main thread. Tapping a row packs that
 * card's fields into a result Intent tagged RESULT_CODE and finishes. A result that matches
 * REQUEST_CODE and RESULT_CODE and carries needRefresh true triggers a refetch. mId must be
 * assigned before getData runs.
 */
package cn.rongcloud.im.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.utils.ToastUtils
import com.ralrerex.boss.utils.ext.launch
import com.ralrerex.boss.utils.ext.toList
import com.ralrerex.boss.utils.ext.verticalOrientation
import org.json.JSONObject

class BankCardListActivity : TitleBaseActivity() {

    companion object {
        /**
         * The same request code is used by startIntent and checked in onActivityResult.
         * RESULT_CODE marks both a chosen card sent back to the caller and a refresh signal coming
         * back in.
         */
        const val REQUEST_CODE = 0
        const val RESULT_CODE = 1
        fun startIntent(context: Activity) {
            val intent = Intent(context, BankCardListActivity::class.java)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    lateinit var mAdapter: BaseAdapter
    lateinit var mId: String

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_list)
        titleBar.setTitle("银行卡")
        findViewById<TextView>(R.id.tv_add_bank).setOnClickListener({ BindBankCardActivity.startIntent(this) })
        // The binder runs once per visible row, with item being that row's JSONObject from the
        // result array.
        mAdapter = BaseAdapter(R.layout.item_bank_card_binded) { position, item, itemView ->
            val bankname = item.getString("bankname")
            itemView.findViewById<TextView>(R.id.tv_name).text = bankname
            itemView.findViewById<ImageView>(R.id.iv_picture).setImageResource(getResId(bankname))
            val bankCardNumber = item.getString("bankCardNumber")
            // Shows only the last four characters of the card number plus the limit text; for
            // example "6222021234" with 工商银行 becomes "(****1234)单笔1万/单日5万".
            itemView.findViewById<TextView>(R.id.tv_describe).text = "(****" + bankCardNumber.substring(bankCardNumber.length - 4, bankCardNumber.length) + ")" +  getLimit(bankname)
            itemView.setOnClickListener {
                // 将选中的银行卡的信息传回
                val intent = Intent()
                // Each extra is read from the row's JSONObject when the row is tapped;
                // JSONObject.getString throws if the key is absent.
                intent.putExtra("name", item.getString("name"))
                intent.putExtra("phoneNumber", item.getString("phoneNumber"))
                intent.putExtra("bankCardNumber", bankCardNumber)
                intent.putExtra("bankname", bankname)
                intent.putExtra("bindCardId", item.getString("bindCardId"))
                setResult(RESULT_CODE, intent)
                finish()
            }
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.verticalOrientation(this)
        recycler.adapter = mAdapter
        //  获取用户id
        val sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE)
        // The id is read once here and reused by every later getData call, including refreshes.
        mId = sharedPreferences.getString("id", "")!!
        getData()
    }

    private fun getData() {
        launch({
            run {
                // blockingFirst waits on launch's background thread. Adapter and toast work is
                // posted back with runOnUiThread because views may only be touched on the main
                // thread.
                val body = NetworkService.apiService.getbindcardList(mId).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread {
                    // Only code 200 counts as success; any other code shows the error toast and
                    // leaves the current list unchanged.
                    if (200 == jsonObject.getInt("code")) {
                        val jsonArray = jsonObject.getJSONArray("result")
                        mAdapter.updateData(jsonArray.toList(), true)
                    } else {
                        ToastUtils.showToast("获取银行卡列表出现错误")
                    }
                }
            }
        },{
            // This is the failure handler given to launch, kept separate from the non-200 toast
            // above.
            ToastUtils.showToast("获取银行卡列表出现异常")
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            // A missing needRefresh extra defaults to false, so no refetch happens.
            val needRefresh = data!!.getBooleanExtra("needRefresh", false)
            if (needRefresh) {
                getData()
            }
        }
    }

    /**
     * Maps a bank name to its per-transaction, daily and sometimes monthly limit text. Any name
     * not listed, such as 农业银行, gets the 单笔1万/单日1万 default.
     */
    private fun getLimit(name:String):String {
        return when(name) {
            "交通银行" -> "单笔1万/单日1万/单月5万"
            "中国银行" -> "单笔1万/单日1万"
            "建设银行" -> "单笔1万/单日1万"
            "工商银行" -> "单笔1万/单日5万"
            "邮政银行" -> "单笔5千/单日5千"
            "浦发银行" -> "单笔5万/单日5万"
            "中信银行" -> "单笔5万/单日5万"
            "平安银行" -> "单笔1万/单日2万"
            "光大银行" -> "单笔1万/单日1万"
            "华夏银行" -> "单笔2万/单日2万"
            "北京银行" -> "单笔2万/单日2万"
            "民生银行" -> "单笔1万/单日2万"
            "广发银行" -> "单笔1万/单日1万"
            "上海银行" -> "单笔5千/单日5千"
            else -> "单笔1万/单日1万"
        }
    }

    /**
     * Picks the row icon. Unlisted names fall back to the jianshe drawable, so unknown banks look
     * like 建设银行.
     */
    private fun getResId(name:String): Int {
        return when(name) {
            "交通银行" -> R.drawable.jiaotong
            "中国银行" -> R.drawable.zhongguo
            "农业银行" -> R.drawable.nongye
            "招商银行" -> R.drawable.zhaoshang
            "建设银行" -> R.drawable.jianshe
            "工商银行" -> R.drawable.gongshang
            "邮政银行" -> R.drawable.youzheng
            "浦发银行" -> R.drawable.pufa
            "兴业银行" -> R.drawable.xingye
            "中信银行" -> R.drawable.zhongxin
            "平安银行" -> R.drawable.pingan
            "光大银行" -> R.drawable.guangda
            "华夏银行" -> R.drawable.huaxia
            "北京银行" -> R.drawable.beijing
            "民生银行" -> R.drawable.minsheng
            "广发银行" -> R.drawable.guangfa
            "上海银行" -> R.drawable.shanghai
            else -> R.drawable.jianshe
        }
    }
}
