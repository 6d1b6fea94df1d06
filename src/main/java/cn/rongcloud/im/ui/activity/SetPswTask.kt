package cn.rongcloud.im.ui.activity

import android.app.Dialog
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.utils.ToastUtils
import org.jetbrains.anko.AnkoAsyncContext
import org.json.JSONObject

/**
 * Run inside launch; the network call blocks the worker, and UI work goes through the captured
 * activity rather than ctx.
 */
internal class SetPswTask(private val activity: SendRedPacketActivity, private val password: String, private val alertDialog: Dialog) : (AnkoAsyncContext<SendRedPacketActivity>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<SendRedPacketActivity>) {
        val observable = NetworkService.apiService.setPSD(IMManager.getInstance().currentId, password)
        val res = observable.blockingFirst()
        val json = JSONObject(res.string())
        activity.runOnUiThread {
            // The dialog is dismissed only on 200, so on failure it stays open for another
            // attempt.
            if (json.getInt("code") == 200) {
                alertDialog.dismiss()
                ToastUtils.showToast("设置成功")
            } else {
                ToastUtils.showToast("设置失败")
            }
        }
    }

}
