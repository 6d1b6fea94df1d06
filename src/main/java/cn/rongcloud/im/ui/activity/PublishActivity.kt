/*
 * Lets the user publish a goods listing: pick a picture, upload it, fill in title, price and
 * description, then submit everything to the server. mPath is the shared state linking the steps;
 * it holds the server path returned by the image upload and stays empty until an upload succeeds.
 * The publish button checks mPath and the three text fields in order before calling publishData.
 * Both network calls parse a JSON reply and treat only a code of 200 as success.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.net.NetworkService
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ToastUtils

import com.bumptech.glide.Glide
import com.ralrerex.boss.utils.ext.launch

import java.io.File

import kotlinx.android.synthetic.main.activity_publish.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

class PublishActivity : TitleBaseActivity(){
    /**
     * Server-side image path from the last successful upload; empty means no usable picture yet.
     */
    private var mPath: String = ""
    companion object {
        fun startIntent(context : Context ){
            context.startActivity(Intent(context, PublishActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        titleBar.setTitle("发布商品")
        initView()

    }

    private fun initView(){
        iv_picture.setOnClickListener {
            showSelectPictureDialog()
        }
        tv_publish.setOnClickListener {

            // Checks run in order and stop at the first missing item, so only one toast is shown
            // per tap.
            if(TextUtils.isEmpty(mPath)){
                ToastUtils.showToast("你还没有上传图片")
                return@setOnClickListener
            }

            // Trimming makes a field holding only spaces count as empty.
            if(TextUtils.isEmpty(et_title.text.trim().toString())){
                ToastUtils.showToast("你还没有填写标题")
                return@setOnClickListener
            }

            if(TextUtils.isEmpty(et_price.text.trim().toString())){
                ToastUtils.showToast("你还没有填写价钱")
                return@setOnClickListener
            }

            if(TextUtils.isEmpty(et_describe.text.trim().toString())){
                ToastUtils.showToast("你还没有填写描述")
                return@setOnClickListener
            }

            publishData()
        }
    }

    // 选择图片后上传
    private fun showSelectPictureDialog() {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener { uri ->
            tv_picture_describe.visibility = View.GONE
            // Clearing the old path before uploading means a failed new upload leaves publishing
            // blocked, rather than quietly reusing the previous picture.
            mPath = ""
            uploadImg(uri)
        }
        builder.build().show(supportFragmentManager, "select_picture_dialog")

    }

    private fun uploadImg(uri : Uri): Unit {
        launch({
            run {
                val file = File(uri.path)
                val requestBody = RequestBody.create(MediaType.parse("image/png"), file)
                // The image is sent as a multipart part named "file", keeping the local file name.
                val image = MultipartBody.Part.createFormData("file", file.name, requestBody)
                // blockingFirst waits for the first emitted response before the body is parsed.
                val body = NetworkService.apiService.uploadAvatar(image).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread{
                    // A reply whose code is not 200 leaves mPath empty, so the publish checks
                    // still reject the listing.
                    if (jsonObject.getInt("code") != 200) {
                        ToastUtils.showToast("上传图片出错")
                        return@runOnUiThread
                    }
                    // The returned path is kept for publishData and also used as the Glide source
                    // for the preview.
                    mPath = jsonObject.getString("path")
                    Glide.with(this@PublishActivity)
                            .load(mPath)
                            .into(iv_picture)

                }
            }
        },{
            ToastUtils.showToast("上传图片出现异常")
        })
    }

    private fun publishData(){
        launch( {
            run {
                // The listing refers to the image only by the path the server returned earlier,
                // not by the local file.
                val path = mPath
                val userId = IMManager.getInstance().currentId
                val title = et_title.text.toString()
                val price = et_price.text.toString()
                val description = et_describe.text.toString()
                val body = NetworkService.apiService.uploadGoods(path, userId, title, price, description).blockingFirst()
                val jsonObject = JSONObject(body.string())
                runOnUiThread{
                    if ( 200 != jsonObject.getInt("code")) {
                        ToastUtils.showToast("发布出现错误")
                        return@runOnUiThread
                    }
                    ToastUtils.showToast("发布成功")
                    // The screen closes only after the server confirms success; on a failure code
                    // it stays open so the user can retry.
                    finish()
                }
            }
        },{
            ToastUtils.showToast("发布出现异常")
        })
    }
}
