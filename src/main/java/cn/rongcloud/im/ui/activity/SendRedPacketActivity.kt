/*
 * Lets the user send a red packet to a private or group conversation: it collects an amount, a
 * count and a blessing, and enables sending only when both amount fields are filled. On send it
 * runs createBoomPacket when mOpenGame is set, otherwise sendRedPacket. The pay dialog collects a
 * six-digit password and hands it to setPSW or checkPSW. aliPay runs an Alipay PayTask on a worker
 * thread and posts the result to mHandler, which then calls sendGroupRedPacket or
 * sendSingleRedPacket according to mIsToMulti. The per-target preset position and the chosen pay
 * style persist in SharedPreferences, and sp must be assigned in onCreate before any listener
 * reads it.
 */
package cn.rongcloud.im.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.rongcloud.im.R
import cn.rongcloud.im.common.PayResult
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.ui.view.InputCheckPasswordLayout
import cn.rongcloud.im.ui.view.SoftInputLayout
import cn.rongcloud.im.utils.FileUtils
import cn.rongcloud.im.utils.MyTextWatcher
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.utils.UiUtils

import com.alipay.sdk.app.PayTask
import com.ralrerex.boss.utils.ext.launch
import com.ralrerex.boss.utils.ext.showSelectDialog

import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient

import kotlinx.android.synthetic.main.activity_send_red_packet.*

import org.json.JSONArray
import org.json.JSONObject

class SendRedPacketActivity : TitleBaseActivity(), View.OnClickListener {
    /**
     * Conversation id from the "targetId" extra; also the suffix of the per-target preference key
     * "redPos_id<id>".
     */
    var mTargetId = ""
    /**
     * Picks the group or the private send path after an Alipay payment, and hides the split option
     * when false.
     */
    var mIsToMulti = false
    /**
     * When true, the send button goes to createBoomPacket and tapping the count field opens the
     * preset dialog.
     */
    var mOpenGame = false
    /**
     * Label picked in the preset dialog; createBoomPacket derives the packet type from its
     * characters and uses it as the mTypeMap key.
     */
    var mSelectContent = ""
    /**
     * Maps a preset label to the value sent as pos; onCreate seeds an empty key so a lookup made
     * before any selection still finds an entry.
     */
    var mTypeMap = HashMap<String, String>()
    /**
     * Maps a preset label to a position that is stored as an Int, so its values must parse as
     * integers.
     */
    var mPosMap = HashMap<String, String>()
    /**
     * Last saved preset position for this target, or -1 when none is stored.
     */
    var mPos = -1
    /**
     * Preset rows for the selection dialog; lateinit, so the count-field listener checks
     * isInitialized before using it.
     */
    lateinit var mSetData: MutableList<JSONObject>
    lateinit var mJsonArray: JSONArray
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_red_packet)
        sp = getSharedPreferences("redConfig", Context.MODE_PRIVATE)
        titleBar.setTitle("发红包")
        // The !! throws if the extra is absent; startIntent always puts it.
        mTargetId = intent.getStringExtra("targetId")!!
        mPos = sp.getInt("redPos_id$mTargetId",-1)
        mIsToMulti = intent.getBooleanExtra("isToMulti", false)
        // A private chat has one recipient, so the split option is hidden and the count is preset
        // to 1.
        if(!mIsToMulti){
            tv_fight.visibility = View.GONE
            tv_red_packet_type.text = "单个红包金额"
            et_money_amount.setText("1")
        }
        initListener()
        // Sending stays disabled until canSendClick sees both fields filled.
        tv_send_money.isClickable = false
        mTypeMap[""] = ""
        mPosMap[""] = ""
        getRedSet()
        getGameStatus()
        val config = getSharedPreferences("config", Context.MODE_PRIVATE)
        // Falls back to the Alipay label when no style was saved; savePayStyle writes the same
        // key.
        val payStyle = config.getString("pay_style","支付宝")
        tv_pay_style.text = "$payStyle  >"
    }

    private fun initListener() {
        et_money.addTextChangedListener(MyTextWatcher {
            // An empty amount shows ￥0.00, otherwise the typed text is prefixed with ￥.
            tv_money.text = if(TextUtils.isEmpty(et_money.text.toString())) "￥0.00" else "￥${et_money.text}"
            canSendClick()
        })
        et_money_amount.addTextChangedListener(MyTextWatcher {
            canSendClick()
        })
        tv_red_packet_describe2.setOnClickListener(this)
        tv_open.setOnClickListener(this)
        tv_send_money.setOnClickListener(this)
        view_4.setOnClickListener(this)
        et_money_amount.setOnClickListener {
            // The dialog opens only in game mode, after the preset rows have loaded.
            if (mOpenGame && ::mSetData.isInitialized) showSelectDialog(this, "红包设置", mSetData) { select ->
                mSelectContent = select
                // The count becomes the label text before its first space, so a label "10 X" fills
                // in "10".
                et_money_amount.setText(select.split(" ")[0])
                // Remembers this choice per target under the same key onCreate reads into mPos.
                sp.edit().putInt("redPos_id$mTargetId", mPosMap[select]!!.toInt()).apply()
            }
        }
    }

    /**
     * Called on every edit of either field; both fields non-empty gives a clickable button with
     * the strong tint, otherwise the pale tint.
     */
    private fun canSendClick() {
        if (!TextUtils.isEmpty(et_money_amount.text.toString()) && !TextUtils.isEmpty(et_money.text.toString())) {
            tv_send_money.isClickable = true
            FileUtils.setTint(tv_send_money, Color.parseColor("#f95350"))
        } else {
            tv_send_money.isClickable = false
            FileUtils.setTint(tv_send_money, Color.parseColor("#ed9996"))
        }
    }

    private var mNormalRedPacket = false
    private var showMine = false
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_send_money -> {
                // Caps the total at count × 200; with a count of 5 the limit is 1000, so 1200
                // shows the toast and nothing is sent.
                if(et_money.text.toString().toFloat()>et_money_amount.text.toString().toFloat()*200){
                    ToastUtils.showToast("单个红包的金额不超过200")
                    return
                }
                if (mOpenGame) createBoomPacket() else sendRedPacket()
            }
            // mNormalRedPacket starts false, so the first tap shows the normal-packet texts and
            // hides the split view, and the flag is flipped afterwards.
            R.id.tv_red_packet_describe2 -> {
                if (mNormalRedPacket) {
                    tv_red_packet_describe1.text = "当前为拼手气红包"
                    tv_red_packet_describe2.text = "改为普通红包"
                    tv_fight.visibility = View.VISIBLE
                    tv_red_packet_type.text = "总金额"
                } else {
                    tv_red_packet_describe1.text = "当前为普通红包"
                    tv_red_packet_describe2.text = "改为拼手气红包"
                    tv_fight.visibility = View.GONE
                    tv_red_packet_type.text = "单个红包金额"
                }
                mNormalRedPacket = !mNormalRedPacket
            }

            // Same flip-after-update pattern: the first tap shows tv_open2 and the green tint.
            R.id.tv_open -> {
                if (showMine) {
                    tv_open1.visibility = View.VISIBLE
                    tv_open2.visibility = View.GONE
                    FileUtils.setTint(tv_open, Color.parseColor("#999999"))
                } else {
                    tv_open1.visibility = View.GONE
                    tv_open2.visibility = View.VISIBLE
                    FileUtils.setTint(tv_open, Color.parseColor("#00ff7f"))
                }
                showMine = !showMine
            }
            R.id.view_4 -> {
                selectPayStyle()

            }
        }
    }


    /**
     * Reuses the edit-password dialog layout, relabelling its two rows as the wallet and Alipay
     * choices; each listener gets the dialog and this activity.
     */
    private fun selectPayStyle() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_edit_password)
        UiUtils.setBottomDialog(dialog)
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(PayStyleDismissClickListener(dialog))
        dialog.findViewById<TextView>(R.id.tv_edit_psd).text = "零钱"
        dialog.findViewById<TextView>(R.id.tv_edit_psd).setOnClickListener(WalletPayStyleClickListener(dialog, this))

        dialog.findViewById<TextView>(R.id.tv_forget_psd).text = "支付宝"
        dialog.findViewById<TextView>(R.id.tv_forget_psd)
                .setOnClickListener(AlipayPayStyleClickListener(dialog, this))
        dialog.show()
    }

    /**
     * Updates the visible label and persists the choice under "config"/"pay_style", so it is
     * restored by onCreate next time.
     */
    fun savePayStyle(payStyle:String) {
        tv_pay_style.text = "$payStyle  >"
        val config = getSharedPreferences("config", Context.MODE_PRIVATE)
        config.edit().putString("pay_style",payStyle).apply()
    }

    private fun sendRedPacket() {
        val userId = RongIM.getInstance().getCurrentUserId()
        this.launch({ sendRedPacketAsync(userId) }, SendRedPacketError.SendRedPacketError)
    }


    /**
     * The password is built from the on-screen keypad. Empty content means backspace: after "123"
     * it becomes "12" and dot 2 is hidden. The sixth digit closes the dialog and routes to setPSW
     * when setPSD is true, otherwise to checkPSW.
     */
    fun showPayDialog(setPSD: Boolean) {

        var password = ""
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_wallet_pay)
        UiUtils.setBottomDialog(dialog)
        dialog.findViewById<ImageView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }


        val layout = dialog.findViewById<InputCheckPasswordLayout>(R.id.input_layout)
        val softInput = dialog.findViewById<SoftInputLayout>(R.id.soft_input)
        softInput.setOnItemClickListener(object : SoftInputLayout.OnItemClickListener {
            override fun clickItem(content: String) {
                if (TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(password)) {
                        return
                    } else {
                        password = password.substring(0, password.length - 1)
                        layout.setItemVisible(password.length, View.GONE)
                    }
                } else {
                    password += content
                    layout.setItemVisible(password.length - 1, View.VISIBLE)
                    // The dialog is dismissed before the request starts but is still passed on, so
                    // later steps receive it closed.
                    if (password.length == 6) {
                        dialog.dismiss()
                        if (setPSD) {
                            setPSW(password, dialog)
                        } else {
                            //检查密码是否正确
                            checkPSW(password, dialog)
                        }
                    }
                }
            }
        })
        dialog.findViewById<TextView>(R.id.tv_0).text = if (setPSD) "设置支付密码" else "输入支付密码"
        if (!setPSD) {
            // The pay method shown in the dialog follows the current pay-style label.
            dialog.findViewById<TextView>(R.id.tv_1).text = if(tv_pay_style.text.contains("支付宝")) "支付宝" else "零钱"
            dialog.findViewById<TextView>(R.id.tv_title).text = "钱数"
            dialog.findViewById<TextView>(R.id.tv_money).text = et_money.text.toString()

        } else {
            dialog.findViewById<TextView>(R.id.tv_money_before).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
            dialog.findViewById<ImageView>(R.id.iv_wallet).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.tv_1).visibility = View.GONE
        }
        dialog.show()
    }

    /**
     * Centered variant whose OK listener receives setPSD to choose between setting and checking.
     */
    private fun showInputDialog(setPSD: Boolean) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_input_password)
        UiUtils.setCenterDialog(dialog)
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_title).text = if (setPSD) "设置支付密码" else "输入支付密码"
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(InputDialogDismissListener(dialog))
        dialog.findViewById<TextView>(R.id.tv_sure).setOnClickListener(InputDialogOkClickListener(dialog, this, setPSD))
    }

    fun setPSW(password: String, dialog: Dialog) {
        this.launch({ startPasswordSetTask(password, dialog) }, SetPswErrorHandler)

    }

    fun checkPSW(password: String, dialog: Dialog) {
        this.launch({ CheckPswTask(this@SendRedPacketActivity, password, dialog).start() }, ::CheckPswErrorHandler)
    }

    /**
     * The defaults "0" and "" mean no Alipay order; the payment handler passes "1" and the trade
     * number instead.
     */
    fun sendSingleRedPacket(dialog: Dialog,
                                    password: String,
                                    isalipay:String = "0",
                                    alipayNo:String = ""
                                                    ) {
        var blessing = et_red_packet_bless.text.toString()
        // An empty blessing is replaced by the default greeting before sending.
        if (TextUtils.isEmpty(blessing)) {
            blessing = "恭喜发财，大吉大利"
        }
        this.launch({ sendSingleRedPacketAsync(blessing, password, isalipay, alipayNo, dialog) }, SendSingleRedPacketError.SendSingleRedPacketError)
    }

    fun sendGroupRedPacket(dialog: Dialog,
                                   password: String,
                                   isalipay:String = "0",
                                   alipayNo:String = "") {

        var blessing = et_red_packet_bless.text.toString()
        // The literal text "null" is treated as empty here as well.
        if (TextUtils.isEmpty(blessing) || blessing == "null") {
            blessing = "恭喜发财,大吉大利"
        }
        this.launch({ sendGroupRedPacketAsync(blessing, password, isalipay, alipayNo, dialog) }, SendGroupRedPacketError.SendGroupRedPacketError)

    }

    fun sendRedPacketSingle(redPacketId: Int, dialog: Dialog) {
        // The message body is prefix, id, separator, blessing: id 42 with blessing "hi" gives
        // "0/&42/&hi".
        var content = "0/&$redPacketId/&"
        var bless = et_red_packet_bless.text.toString()
        if (TextUtils.isEmpty(bless)) {
            bless = "恭喜发财，大吉大利"
        }
        content += bless
        IMManager.getInstance().sendRedPacketMessageToPrivate(intent.getStringExtra("targetId"), content, object : IRongCallback.ISendMessageCallback {
            override fun onSuccess(p0: io.rong.imlib.model.Message?) {
                // Only a successful send closes the dialog and the screen; onError leaves both
                // open after the toast.
                dialog.dismiss()
                finish()
            }

            override fun onError(p0: io.rong.imlib.model.Message?, p1: RongIMClient.ErrorCode?) {
                ToastUtils.showToast("支付失败")
            }

            override fun onAttached(p0: io.rong.imlib.model.Message?) {

            }
        })
    }

    /**
     * In boom mode the blessing is replaced by "amount--boom": amount "10" and boom "3,7" with id
     * 42 give "0/&42/&10--3,7".
     */
    fun sendRedPacketGroup(redPacketId: Int, dialog: Dialog, isBoom:Boolean = false,boom:String="") {
        var content = "0/&$redPacketId/&"
        val bless = if(!isBoom){
            if (TextUtils.isEmpty(et_red_packet_bless.text.toString())) {
                "恭喜发财,大吉大利"
            } else {
                et_red_packet_bless.text.toString()
            }
        }else{
            "${et_money.text}--$boom"
        }
        content += bless
        val idList = intent.getStringArrayListExtra("id_list")
        IMManager.getInstance().sendRedPacketMessageToGroup(intent.getStringExtra("targetId"), content,
                idList?.run {
                    // An empty or absent id_list is sent as null rather than as an empty array.
                    if (idList.size > 0) idList.toTypedArray() else null
                }, object : IRongCallback.ISendMessageCallback {
            override fun onSuccess(p0: io.rong.imlib.model.Message?) {
                // The dialog may already be closed, since the password dialog dismisses itself at
                // six digits.
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                finish()
            }

            override fun onError(p0: io.rong.imlib.model.Message?, p1: RongIMClient.ErrorCode?) {
                ToastUtils.showToast("支付失败")
            }

            override fun onAttached(p0: io.rong.imlib.model.Message?) {

            }
        })
    }


    private fun getRedSet() {
        this.launch({ requestRedSet() }, RedSetErrorHandler)
    }


    private fun getGameStatus() {
        this.launch({ requestGameStatus() }, GameStatusErrorHandler)
    }


    /**
     * Collects the distinct digits of the blessing in order of first appearance, comma-joined:
     * "a3b3 7" builds ",3,7", which is trimmed to "3,7".
     */
    private fun createBoomPacket() {
        val money = et_money.text.toString()
        val content = et_red_packet_bless.text.toString()
        var boom = ""
        val boomNum = mutableListOf<String>("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
        for (i in content.indices) {
            val char = content.substring(i, i + 1)
            if (!boom.contains(char) && boomNum.contains(char)) {
                boom += ",$char"
            }
        }
        if (boom.startsWith(",")) {
            boom = boom.substring(1, boom.length)
        }
        val num = et_money_amount.text.toString()
        // A label containing 单 gives "1", otherwise one containing 多 gives "2", and anything else,
        // including no selection, gives "3".
        val type = if (mSelectContent.contains("单")) "1" else if (mSelectContent.contains("多")) "2" else "3"
        // Can be null if the label has no entry; with no selection, the seeded empty key returns
        // "".
        val pos = mTypeMap[mSelectContent]
        this.launch({ CreateBoomPacketTask(this@SendRedPacketActivity, money, boom, content, num, type, pos).start() }, ::CreateBoomPacketErrorHandler)
    }


    fun getPayConfig(dialog: Dialog, password:String) {
        val money = et_money.text.toString()
        val sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        // The user id comes from the "userInfo" preferences, with an empty string when none is
        // stored.
        val uid = sp.getString("id", "")!!

        this.launch({ getPayConfig(money, uid, dialog, password) }, ::CheckPswErrorHandler)
    }

    /**
     * An empty order string does nothing. The dialog and password are kept in fields because
     * mHandler needs them after the payment returns. payV2 blocks, so it runs on a new thread and
     * hands its result map back through mHandler.
     */
    fun aliPay(orderInfo:String, dialog: Dialog, password: String) {
        if(TextUtils.isEmpty(orderInfo)){
            return
        }
        mDialog = dialog
        mPsd = password
        val payRunnable = Runnable {
            val alipay = PayTask(this@SendRedPacketActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private var mDialog : Dialog ?= null
    private var mPsd : String ?= null
    private val SDK_PAY_FLAG = 1
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == SDK_PAY_FLAG) {
                // The worker thread posts the map returned by payV2, which PayResult parses.
                val payResultMap = msg.obj as Map<String?, String?>
                val payResult = PayResult(payResultMap)
                val resultInfo = payResult.getResult()

                val resultStatus = payResult.getResultStatus()

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // The trade number from the response JSON becomes alipayNo, and "1" marks the
                    // packet as Alipay-paid.
                    val orderId = JSONObject(resultInfo).getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no")
                    if(mIsToMulti){
                        sendGroupRedPacket(mDialog!!,mPsd!!,"1",orderId)
                    }else{
                        sendSingleRedPacket(mDialog!!,mPsd!!,"1",orderId)
                    }

                } else {
                    ToastUtils.showToast("支付失败$payResult")
                }
            }
        }
    }

    fun getCertification( orderInfo:String,dialog: Dialog,password: String) {
        // Hands the current user id, order info, dialog and password to CertificationTask.
        val userId = RongIM.getInstance()!!.getCurrentUserId()
        this.launch({ CertificationTask(this@SendRedPacketActivity, userId, orderInfo, dialog, password).start() }, ::CertificationErrorHandler)

    }
    companion object {
        /**
         * Supplies the two extras onCreate reads; targetId must be non-null for onCreate's !! to
         * pass.
         */
        fun startIntent(context: Context, targetId: String, isToMulti: Boolean) {
            val intent = Intent(context, SendRedPacketActivity::class.java)
            intent.putExtra("targetId", targetId)
            intent.putExtra("isToMulti", isToMulti)

            context.startActivity(intent)
        }
    }
    /**
     * Preferences file "redConfig", holding the per-target preset position.
     */
    private  lateinit var  sp :SharedPreferences
}
