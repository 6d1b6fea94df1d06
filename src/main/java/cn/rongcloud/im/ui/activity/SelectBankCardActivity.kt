/*
 * Shows a fixed list of fourteen banks, each with an icon and a name, and returns the chosen
 * bank's name to the activity that opened it. startIntent opens the screen for a result with
 * REQUEST_CODE. Tapping a row sets RESULT_CODE with the name in the "name" extra, then closes the
 * screen. getData builds one map per row, and the SimpleAdapter binds each map's "img" and "name"
 * keys to the item layout's image and text views.
 */
package cn.rongcloud.im.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.SimpleAdapter
import cn.rongcloud.im.R
import kotlinx.android.synthetic.main.activity_select_bank_card.*

class SelectBankCardActivity:TitleBaseActivity(){

    companion object {
        /**
         * The caller matches this value in onActivityResult to recognise replies from this screen.
         */
        const val REQUEST_CODE = 0x00
        /**
         * Equals 1, not RESULT_OK (-1), so a caller that tests for RESULT_OK never sees the
         * selection.
         */
        const val RESULT_CODE = 0X01

        /**
         * Takes an Activity because startActivityForResult is an Activity method and the result
         * goes back to that caller.
         */
        fun startIntent(context: Activity) {
            context.startActivityForResult(Intent(context, SelectBankCardActivity::class.java), REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_bank_card)
        titleBar.title = "选择银行"
        // The click handler indexes this same list, so rows and returned names stay aligned.
        var data = getData()
        // The from and to arrays pair up by position: "img" fills iv_card from a drawable id, and
        // "name" fills tv_card_name.
        lv.adapter = SimpleAdapter(
            this,
            data,
            R.layout.item_bank_card,
            arrayOf("img", "name"),
            intArrayOf(R.id.iv_card, R.id.tv_card_name)
        )
        lv.setOnItemClickListener { adapterView, view, position, id ->
            val intent = Intent()
            // The row position indexes the data list directly; for example tapping the third row
            // returns map3's name.
            intent.putExtra("name", data[position].get("name").toString())
            setResult(RESULT_CODE,intent)
            finish()
        }
    }

    // The order of the add calls below sets the display order, so reordering them changes which
    // bank each position returns.
    private fun getData(): MutableList<Map<String, Any>> {
        var list = arrayListOf<Map<String,Any>>()
        var map1 = HashMap<String, Any>()
        map1["img"] = R.drawable.jianshe
        map1["name"] = "建设银行"
        var map2 = HashMap<String, Any>()
        map2["img"] = R.drawable.jiaotong
        map2["name"] = "交通银行"
        var map3 = HashMap<String, Any>()
        map3["img"] = R.drawable.zhongxin
        map3["name"] = "中信银行"
        var map4 = HashMap<String, Any>()
        map4["img"] = R.drawable.pingan
        map4["name"] = "平安银行"
        var map5 = HashMap<String, Any>()
        map5["img"] = R.drawable.shanghai
        map5["name"] = "上海银行"
        var map6 = HashMap<String, Any>()
        map6["img"] = R.drawable.beijing
        map6["name"] = "北京银行"
        var map7 = HashMap<String, Any>()
        map7["img"] = R.drawable.guangfa
        map7["name"] = "广发银行"
        var map8 = HashMap<String, Any>()
        map8["img"] = R.drawable.zhongguo
        map8["name"] = "中国银行"
        var map9 = HashMap<String, Any>()
        map9["img"] = R.drawable.pufa
        map9["name"] = "浦发银行"
        var map10 = HashMap<String, Any>()
        map10["img"] = R.drawable.huaxia
        map10["name"] = "华夏银行"
        var map11 = HashMap<String, Any>()
        map11["img"] = R.drawable.gongshang
        map11["name"] = "工商银行"
        var map12 = HashMap<String, Any>()
        map12["img"] = R.drawable.minsheng
        map12["name"] = "民生银行"
        var map13 = HashMap<String, Any>()
        map13["img"] = R.drawable.guangda
        map13["name"] = "光大银行"
        var map14 = HashMap<String, Any>()
        map14["img"] = R.drawable.youzheng
        map14["name"] = "邮政银行"
        list.add(map1)
        list.add(map2)
        list.add(map3)
        list.add(map4)
        list.add(map5)
        list.add(map6)
        list.add(map7)
        list.add(map8)
        list.add(map9)
        list.add(map10)
        list.add(map11)
        list.add(map12)
        list.add(map13)
        list.add(map14)
        return list
    }
}
