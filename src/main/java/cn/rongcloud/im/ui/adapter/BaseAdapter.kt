/*
 * Backs a RecyclerView with a list of JSONObject rows, drawing each with one layout and a bind
 * lambda passed in by the caller. updateData appends or replaces rows and picks the notify call.
 * getItemCount and getItemViewType turn an empty list into a single item_no_data row.
 * onBindViewHolder skips that row and otherwise calls ViewHolder.bindData, which runs the lambda
 * and then the overridable bindItemDatas hook.
 */
package cn.rongcloud.im.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.rongcloud.im.R

import org.json.JSONObject

open class BaseAdapter(
    val layout: Int,
    val bindItemData: (Int, JSONObject, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mTypeNormal = 0
    private val mTypeEmpty = 1
    val mDatas = mutableListOf<JSONObject>()

    fun updateData(data: JSONObject, clearData:Boolean = false){
        if(clearData){
            mDatas.clear()
        }
        mDatas.add(data)
        // If the list was empty, the placeholder row was on screen, so a full refresh is needed
        // instead of an insert; e.g. adding one row to an empty list makes the size 1 and calls
        // notifyDataSetChanged.
        if (clearData || mDatas.size == 1) notifyDataSetChanged() else notifyItemInserted(mDatas.size - 1)
    }

    fun updateData(list: List<JSONObject>, clearData:Boolean = false){
        if(clearData){
            mDatas.clear()
        }
        mDatas.addAll(list)
        notifyDataSetChanged()
    }

    open fun getItem(pos: Int) = mDatas[pos]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == mTypeEmpty) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_no_data, parent, false)
            viewHolder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            viewHolder = ViewHolder(view)
        }
        return viewHolder
    }

    // An empty list still shows one placeholder item
    override fun getItemCount(): Int {
        return if (mDatas.isNullOrEmpty()) 1 else mDatas.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mDatas.isEmpty()) mTypeEmpty else mTypeNormal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder row has no data behind it, so binding it would read mDatas[0] from an
        // empty list.
        if (getItemViewType(position) == mTypeEmpty) return
        (holder as ViewHolder).bindData(position)
    }

    open fun bindItemDatas(position: Int, view: View) {

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bindData(position: Int) {
            bindItemData.invoke(position, mDatas[position], itemView)
            bindItemDatas(position, itemView)
        }
    }
}
