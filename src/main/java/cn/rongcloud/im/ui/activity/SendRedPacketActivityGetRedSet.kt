/*
 * Loads red-packet settings for mTargetId and blocks until the first response arrives, then
 * rebuilds the options on the UI thread. Each "shezhi" entry becomes a label in mSetData, mapped
 * to its type in mTypeMap and to its index in mPosMap.
 */
package cn.rongcloud.im.ui.activity

import android.widget.EditText
import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import org.json.JSONObject

fun SendRedPacketActivity.requestRedSet() {
    run {
        val response = NetworkService.apiService.getRedSet(mTargetId).blockingFirst()
        val responseJson = JSONObject(response.string())
        runOnUiThread {
            if (responseJson.getInt("code") == 200) {
                val array = responseJson.getJSONObject("result")
                    .getJSONArray("shezhi")
                // An empty list keeps the previous mJsonArray and mSetData.
                if (array == null || array.length() == 0) {
                    return@runOnUiThread
                }
                mJsonArray = array

                // Only mSetData is replaced; the two maps are not cleared, so a repeated label
                // keeps its last index.
                mSetData = java.util.ArrayList()
                for (i in 0 until array.length()) {
                    val jsonObject = array.get(i) as JSONObject
                    // Label is "<rednum> " followed by the boom type mark
                    var content = jsonObject.getString("rednum") + " "
                    val boomtype = jsonObject.getString("boomtype")
                    if (boomtype == "1") {
                        content += "单"
                    } else if (boomtype == "2") {
                        content += "多"
                    } else {
                        // Any other boomtype gets the third mark; rednum "10" with boomtype "2"
                        // gives "10 多".
                        content += "连"
                    }
                    val item = JSONObject()
                    item.put("content", content)
                    mSetData.add(item)
                    val type = jsonObject.getString("type")
                    mTypeMap.put(content, type)
                    mPosMap.put(content, i.toString())
                }
                // An mPos of -1 means no preselection; otherwise the amount field gets the text
                // before the first space.
                if (mPos != -1 && mPos < array.length()) {
                    mSelectContent =
                        mSetData.get(mPos).getString("content")
                    findViewById<EditText>(R.id.et_money_amount).setText(mSelectContent.split(" ").get(0))
                }
            } else {
                ToastUtils.showToast("出现异常了")
            }
        }
    }
}
