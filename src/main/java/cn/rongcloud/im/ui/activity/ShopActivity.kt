/*
 * Shows one user's shop as a two-column grid of goods, fetched page by page. onCreate reads the
 * owner's uid from the intent, wires the adapter and scroll listener, and loads page 1. The scroll
 * listener then calls getGoods, either for the next page at the bottom or for page 1 again at the
 * top. mCurrentPage and canLoad are shared between them: canLoad allows one request at a time, and
 * mCurrentPage is stepped back when a request brings nothing.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.ui.adapter.decoration.GridSpacingItemDecoration
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.utils.UiUtils
import com.bumptech.glide.Glide
import com.ralrerex.boss.utils.ext.launch
import com.ralrerex.boss.utils.ext.toList
import com.ralrerex.boss.utils.ext.verticalOrientation
import kotlinx.android.synthetic.main.activity_shop.*
import kotlinx.android.synthetic.main.item_shop.view.*
import org.json.JSONObject

class ShopActivity : TitleBaseActivity() {
    private lateinit var mAdapter: BaseAdapter
    /**
     * True when the latest onScrolled dy was positive, that is, a downward scroll.
     */
    private var isSlidingToLast: Boolean = false
    var mCurrentPage: Int = 1
    /**
     * False while a request is running; both getGoods and the scroll listener check it.
     */
    private var canLoad: Boolean = true
    private var mUid: String = ""

    companion object {
        fun startIntent(context: Context, uid: String) {
            val intent = Intent(context, ShopActivity::class.java)
            intent.putExtra("uid", uid)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        // Throws when the activity is started without the uid extra that startIntent puts in.
        mUid = intent.getStringExtra("uid")!!
        val currentId = IMManager.getInstance().currentId
        // The title depends on whether the shop belongs to the signed-in user.
        if (currentId == mUid) {
            titleBar.setTitle("我的商城")
        } else {
            titleBar.setTitle("他的商城")
        }
        recycler.verticalOrientation(this)
        val layoutManager = GridLayoutManager(this, 2)
        recycler.layoutManager = layoutManager
        // 5 dp is converted to pixels, so the grid spacing scales with screen density.
        val dimen = UiUtils.dip2Px(5f, this)
        recycler.addItemDecoration(GridSpacingItemDecoration(2, dimen, false))
        // Fills each row from the item's img, title, content and price fields. A tap opens the
        // detail screen with the whole item passed as a JSON string.
        mAdapter = BaseAdapter(R.layout.item_shop, { _, item, view ->
            Glide.with(view.context).load(item.getString("img")).into(view.iv_picture)
            view.tv_title.text = item.getString("title")
            view.tv_describe.text = item.getString("content")
            view.tv_money.text = "￥" + item.getString("price")
            view.setOnClickListener {
                ShopDetailActivity.startIntent(view.context, item.toString())
            }
        })
        recycler.adapter = mAdapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val gridLayoutManager = recycler.layoutManager as GridLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE && canLoad) {
                    // Loads the next page only when the last item is visible and the latest scroll
                    // went downward. Reaching the top going upward restarts from page 1. While a
                    // page is loading the page number stays as it is.
                    if (gridLayoutManager.findLastVisibleItemPosition() == (gridLayoutManager.itemCount - 1) && isSlidingToLast) {
                        mCurrentPage++
                        getGoods()
                    } else if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && !isSlidingToLast) {
                        //滑动到顶部
                        mCurrentPage = 1
                        getGoods()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A dy of 0 also counts as not downward, so after such a move the reaching-top
                // branch can fire.
                isSlidingToLast = (dy > 0)
            }
        })
        getGoods()


    }

    private fun getGoods() {
        if (!canLoad) return
        // This is set before launching, so any call made during the request returns early. Every
        // outcome below sets it back to true.
        canLoad = false
        launch({
            run {
                // Blocks launch's background thread until the response arrives. UI changes go
                // through runOnUiThread.
                val res = NetworkService.apiService.getGoodsByUid(mUid, mCurrentPage.toString()).blockingFirst()
                val jsonObject = JSONObject(res.string())
                runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        val jsonArray = jsonObject.getJSONArray("result")
                        if (jsonArray.length() > 0) {
                            // The second argument is true only for page 1, that is, the first load
                            // or the reload after reaching the top.
                            mAdapter.updateData(jsonArray.toList(), mCurrentPage == 1)
                        } else {
                            // An empty page undoes the listener's increment. For example, if page
                            // 3 comes back empty, mCurrentPage returns to 2, and the next scroll
                            // to the bottom asks for page 3 again.
                            mCurrentPage--

                        }

                    } else {
                        ToastUtils.showToast("获取商品数据出错")
                        mCurrentPage--

                    }
                    canLoad = true
                }
            }

        }, {
            // Failure path of launch: it shows a toast, steps the page back and allows loading
            // again, so a later scroll can retry.
            ToastUtils.showToast("获取商品数据出现未知错误")
            mCurrentPage--
            canLoad = true
        })
    }
}
