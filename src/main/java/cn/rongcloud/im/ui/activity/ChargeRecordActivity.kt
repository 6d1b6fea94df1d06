/*
 * Shows the current user's transfer records as a paged list. onCreate binds each JSON record to a
 * row and wires a scroll listener, and getTransferRecord fetches one page at a time. The shared
 * mCurrentPage counter links them: the listener increments it before each further fetch, and each
 * failure path decrements it so a later scroll asks for the same page again. Network work runs
 * inside launch, while adapter and toast updates are posted to the UI thread.
 */
package cn.rongcloud.im.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.utils.ToastUtils
import com.ralrerex.boss.utils.ext.launch
import com.ralrerex.boss.utils.ext.toList
import com.ralrerex.boss.utils.ext.verticalOrientation
import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.base_recyclerview.*
import org.json.JSONObject

class ChargeRecordActivity : TitleBaseActivity() {

    /**
     * Set by onScrolled to true only when the latest scroll moved content downward (dy > 0), so an
     * idle event at the bottom without a downward scroll loads nothing.
     */
    private var isSlidingToLast = false
    /**
     * Page number sent to the server, starting at 1; it is already bumped when a further fetch
     * starts.
     */
    var mCurrentPage = 1
    lateinit var mAdapter: BaseAdapter
    companion object {
        fun startIntent(context: Context) {
            context.startActivity(Intent(context, ChargeRecordActivity::class.java))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.base_recyclerview)
        titleBar.setTitle("转账明细")
        recycler.verticalOrientation(this)
        mAdapter = BaseAdapter(R.layout.item_red_packet) { _, item, view ->
            view.findViewById<TextView>(R.id.tv_name).text = item.getString("nick")
            view.findViewById<TextView>(R.id.tv_time).text = item.getString("time")
            // Status 1 renders as an outgoing amount, e.g. money "20" shows "-20元" in green; any
            // other status shows "+20元" in red.
            if (item.getInt("status") == 1) {
                view.findViewById<TextView>(R.id.tv_money).text = "-" + item.getString("money") + "元"
                view.findViewById<TextView>(R.id.tv_money).setTextColor(Color.GREEN)
            } else {
                view.findViewById<TextView>(R.id.tv_money).text = "+" + item.getString("money") + "元"
                view.findViewById<TextView>(R.id.tv_money).setTextColor(Color.RED)
            }
        }
        recycler.adapter = mAdapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                //滑动停止状态并且最后一个完全显示每个item时
                //自动加载更多数据
                super.onScrollStateChanged(recyclerView, newState)
                var layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition()
                val itemCount = layoutManager.itemCount
                // All three conditions must hold. For example, with 10 items the list has stopped,
                // position 9 is fully visible and the last movement was downward, so the page goes
                // from 1 to 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == itemCount - 1 && isSlidingToLast) {
                    mCurrentPage += 1
                    getTransferRecord()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })
        getTransferRecord()
    }

    private fun getTransferRecord() {
        launch({
            run {
                // blockingFirst waits on this thread for the first emitted response, so the parse
                // below reads the complete body.
                var body = NetworkService.apiService.transferRecord(mCurrentPage.toString(), RongIM.getInstance().currentUserId).blockingFirst()
                var jsonObject = JSONObject(body.string())
                // Adapter and toast calls touch views, so the parsed result is handled on the UI
                // thread.
                runOnUiThread {
                    if(jsonObject.getInt("code") == 200) {
                        // updateData gets true only for page 1; a missing result array leaves both
                        // the list and the page number unchanged.
                        jsonObject.optJSONArray("result")?.let {
                            mAdapter.updateData(it.toList(), mCurrentPage == 1)
                        }
                    } else {
                        // Undoes the increment from the scroll listener so the same page is
                        // requested next time.
                        mCurrentPage -= 1
                        ToastUtils.showToast("获取转账列表出现异常")
                    }
                }
            }


        }, {
            // Same rollback as a non-200 code, but with a generic message.
            mCurrentPage -= 1
            ToastUtils.showToast("出现异常")
        })
    }
}
