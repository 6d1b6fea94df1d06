/*
 * Groups small helpers: coroutine launchers for a ViewModel, an Activity and a Fragment that pass
 * errors to callbacks, JSON and Gson conversions between strings, lists and maps, and a bottom
 * selection dialog. The dialog reads each row's text from a "content" key, which is the key
 * toJSONList writes, so toJSONList output can feed showSelectDialog directly.
 */
package com.ralrerex.boss.utils.ext

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import cn.rongcloud.im.ui.adapter.BaseAdapter
import cn.rongcloud.im.utils.UiUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * @param block 协程执行体
 * @param onError 错误回调
 * @param onComplete 完成回调
 */
fun ViewModel.launch(block: suspend CoroutineScope.() -> Unit, onError: (e: Throwable) -> Unit = {}, onComplete: () -> Unit = {}) {
    // Runs in viewModelScope, so the job is cancelled when the ViewModel is cleared. A failure in
    // block reaches the handler only after the finally step, so onComplete runs before onError.
    viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
        onError(throwable)
    }) {
        try {
            block()
        } finally {
            // Runs on success, failure and cancellation alike.
            onComplete()
        }
    }
}

fun Activity.launch(block: suspend CoroutineScope.() -> Unit, error: ((e: Exception) -> Unit)? = null, context: CoroutineContext = Dispatchers.IO): Job {
    // Uses GlobalScope, so the job outlives the Activity; the returned Job is the only handle for
    // cancelling it. With the default IO context, block runs off the main thread.
    return GlobalScope.launch(context + CoroutineExceptionHandler { _, throwable ->  }) {
        try {
            block()
        } catch (e: Exception) {
            error?.let {
                // The callback may touch views, so it is posted to the UI thread.
                this@launch.runOnUiThread {
                    it(e)
                }
            }
        }
    }
}

fun Fragment.launch(block: suspend CoroutineScope.() -> Unit, error: ((e: Exception) -> Unit)? = null, context: CoroutineContext = Dispatchers.IO): Job {
    return GlobalScope.launch(context + CoroutineExceptionHandler { _, throwable ->  }) {
        try {
            block()
        } catch (e: Exception) {
            error?.let {
                // requireActivity throws IllegalStateException if the Fragment is no longer
                // attached when the error arrives.
                this@launch.requireActivity().runOnUiThread {
                    it(e)
                }
            }
        }
    }
}

fun RecyclerView.verticalOrientation(context: Context) {
    layoutManager = LinearLayoutManager(context).apply {
        orientation = RecyclerView.VERTICAL
    }
}

inline fun <reified T> String.toBeanList() : List<T> {
    val gson = Gson()
    // T is reified, so the TypeToken keeps the element type; erased, Gson would build generic maps
    // instead of T.
    val type = object : TypeToken<List<T>>() {}.type
    return gson.fromJson(this, type)
}

fun List<String>.toJSONList(): List<JSONObject> {
    val list = mutableListOf<JSONObject>()
    val data = this
    data.indices.forEach { i ->
        list.add(
            JSONObject().apply {
                // For example, ["a","b"] becomes [{"content":"a"},{"content":"b"}].
                put("content", data[i])
            }
        )
    }
    return list
}

fun JSONArray.toList(): List<JSONObject> {
    val list = mutableListOf<JSONObject>()
    for (i in 0 until this.length()) {
        // Any element that is not a JSONObject throws ClassCastException.
        list.add(this[i] as JSONObject)
    }
    return list
}

/**
 * JSONObject 转 Map
 */
fun JSONObject.toMap(): Map<String, String> {
    val gson = Gson()
    // Values that are nested objects or arrays cannot be read as String, so Gson throws for them.
    return gson.fromJson<Map<String, String>>(
        this.toString(),
        object : TypeToken<Map<String, String>>() {}.type
    )
}


fun showSelectDialog(context: Context, title: String, data: List<JSONObject>, itemClick: (selectTitle: String) -> Unit) {
    val dialog = Dialog(context)
    dialog.setContentView(cn.huaxin.ims.R.layout.dialog_bottom)
    UiUtils.setBottomDialog(dialog)

    dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
        dialog.dismiss()
    }

    dialog.findViewById<TextView>(R.id.tv_title).text = title
    dialog.findViewById<RecyclerView>(R.id.lv_content).verticalOrientation(context)
    val adapter = BaseAdapter(cn.huaxin.ims.R.layout.item_single_text) { _, item, itemView ->
        itemView.findViewById<TextView>(R.id.tv_content).text = item.getString("content")
        itemView.findViewById<TextView>(R.id.tv_content).setOnClickListener {
            // Passes the shown text, so the callback receives the "content" value of the clicked
            // row.
            itemClick(itemView.findViewById<TextView>(R.id.tv_content).text.toString())
            dialog.dismiss()
        }
    }
    dialog.findViewById<RecyclerView>(R.id.lv_content)
        .adapter = adapter

    adapter.updateData(data)
    dialog.show()
}
