/*
 * Shows goods in a two-column grid and loads them from the network one page at a time. initView
 * sets up the grid, spacing, adapter and scroll listener, then loads page 1. The listener tracks
 * scroll direction in onScrolled; when scrolling stops, it asks getGoods for the next page at the
 * bottom or reloads page 1 at the top. getGoods uses canLoad as a guard so one request runs at a
 * time, fetches on a background thread, and then, on the UI thread, replaces the list for page 1
 * or appends later pages. It steps mCurrentPage back when a page brings nothing or fails.
 */
package cn.rongcloud.im.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.rongcloud.im.R
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.activity.PublishActivity
import cn.rongcloud.im.ui.activity.ShopDetailActivity
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.ui.adapter.decoration.GridSpacingItemDecoration
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.utils.UiUtils

import com.bumptech.glide.Glide
import com.ralrerex.boss.utils.ext.launch
import com.ralrerex.boss.utils.ext.toList
import com.ralrerex.boss.utils.ext.verticalOrientation

import org.json.JSONObject

/**
 * 新的发现界面
 */
class MainNewDiscoveryFragment: Fragment() {
    private lateinit var mAdapter: BaseAdapter
    /**
     * Set on every scroll event; true only when the last vertical movement was downward (dy > 0).
     */
    var isSlidingToLast = false
    /**
     * One-based page number sent to the server. It is raised before a request for more and lowered
     * again when that page is empty or fails, so the next attempt asks for the same page.
     */
    var mCurrentPage = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_fragment_new_discovery, container, false)
        initView(rootView)
        return rootView
    }

    /**
     * False while a request is running; getGoods returns early while it is false, and both the
     * success and error callbacks set it back to true.
     */
    private var canLoad = true

    private fun initView(rootView: View) {
        rootView.findViewById<RecyclerView>(R.id.recycler).verticalOrientation(rootView.context)
        val mGridLayout = GridLayoutManager(rootView.context, 2)
        rootView.findViewById<RecyclerView>(R.id.recycler).layoutManager = mGridLayout
        val px = UiUtils.dip2Px(5f, rootView.context)
        rootView.findViewById<RecyclerView>(R.id.recycler).addItemDecoration(GridSpacingItemDecoration(2, px, false))
        // Each row must carry img, title, content and price strings, because JSONObject.getString
        // throws if any is missing. Tapping a row passes the row's JSON text to the detail screen.
        mAdapter = BaseAdapter(R.layout.item_shop){ _: Int, item: JSONObject, view: View ->
            Glide.with(view.context).load(item.getString("img")).into(view.findViewById<ImageView>(R.id.iv_picture))
            view.findViewById<TextView>(R.id.tv_title).text = item.getString("title")
            view.findViewById<TextView>(R.id.tv_describe).text = item.getString("content")
            view.findViewById<TextView>(R.id.tv_money).text = "￥" + item.getString("price")
            view.setOnClickListener {
                ShopDetailActivity.startIntent(view.context, item.toString())
            }
        }

        rootView.findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        rootView.findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            //滑动状态改变
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //获取最后一个显示的position
                val gridLayoutManager = rootView.findViewById<RecyclerView>(R.id.recycler).layoutManager as GridLayoutManager
                //如果停止滑动且最后一个显示的position是最后一个加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE && canLoad) {
                    // Reaching the last row while moving down loads the next page; while a page is
                    // loading the page counter stays as it is.
                    if (gridLayoutManager.findLastVisibleItemPosition() == gridLayoutManager.itemCount - 1
                        && isSlidingToLast) {
                        mCurrentPage++
                        getGoods()
                    }else if(gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && !isSlidingToLast){
                        // At the top of the list, moving up acts as a refresh: page 1 replaces the
                        // whole list.
                        mCurrentPage = 1
                        getGoods()
                    }
                }

            }

            //滑动过程中
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isSlidingToLast = dy > 0
            }
        })
        rootView.findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            PublishActivity.startIntent(rootView.context)
        }
        getGoods()
    }

    fun getGoods(){
        if(!canLoad){
            return
        }
        canLoad = false
        launch({
            this@MainNewDiscoveryFragment.run {
                // The network call blocks, so it runs on launch's background thread.
                val body = NetworkService.apiService.getGoods("$mCurrentPage").blockingFirst()
                val jsonObject = JSONObject(body.string())

                requireActivity().runOnUiThread {
                    if (jsonObject.getInt("code") == 200) {
                        val jsonArray = jsonObject.getJSONArray("result")
                        if (jsonArray.length() > 0) {
                            // Page 1 clears the old rows first; e.g. page 3 returning 10 items
                            // appends them after the existing ones.
                            mAdapter.updateData(jsonArray.toList(), mCurrentPage == 1)
                        } else {
                            // An empty page means the end; undoing the increment makes a later
                            // scroll down retry the same page.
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
            ToastUtils.showToast("获取商品数据出现未知错误")
            mCurrentPage--
            canLoad = true
        })
    }

}
