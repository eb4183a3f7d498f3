/*
 * Lets the user change nickname and avatar. initView fills the form from intent extras. Tapping
 * the avatar opens an album picker capped at one image, and each picked image is compressed and
 * then uploaded. The url returned by the upload replaces both the avatar field and the preview.
 * Saving posts the current avatar url and the typed nickname, then closes on success, so a save
 * made before an upload finishes still sends the earlier url.
 */
package com.lorsalin.blindBox.Mine

import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lorsalin.blindBox.Utils.ImgCompressImage
import com.lzy.okgo.model.Response
import com.yanzhenjie.album.Album
import kotlinx.android.synthetic.main.activity_personal_information.*
import java.io.File

class PersonalInformationActivity : BaseActivity() {
    var userName = ""
    /**
     * Avatar url that saveUserInfo sends; starts from the intent and is replaced by each finished
     * upload.
     */
    var avatar = ""

    override fun initView() {
        userName = intent.getStringExtra("userName")
        // The elvis fallback keeps avatar an empty string when the extra is missing.
        avatar = intent.getStringExtra("avatar") ?: ""
        etName.setText(userName)
        ImageUtil.imageLoadCircle(getMContext(), avatar, iv_head_portrait)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        rlAvatar.setOnClickListener {
            // 1 caps the selection at a single image.
            selectPic(1)
        }
       tvSave.setOnClickListener {
           saveUserInfo()
       }

    }

    /**
     * 保存用户信息
     */
    private fun saveUserInfo() {
        val hashMap: java.util.HashMap<String, String> = HashMap()
        // Sends avatar as it stands now, which changes only once an upload has returned.
        hashMap["avatar"] = avatar
        hashMap["nickName"] = etName.text.toString()
        val data = Gson().toJson(hashMap).toString()
        OkUtil.postRequestJson("https://api.example/user/saveUserInfo", null, "token", data, object :JsonCallback<ResponseBean<Any>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                showToast(response.body().msg)
                finish()
            }

        })
    }

    /**
     * 选择图片
     *
     */
    private fun selectPic(maxTotal: Int) {
        Album.image(getMContext()) // 选择图片。
            .multipleChoice() // 多选。
            .camera(true) // 支持拍照。
            .columnCount(4) // 相册展示列数。
            .selectCount(maxTotal) // 最多选择张数。
            .onResult { result ->
                for (i in 0 until result.size) {
                    // A new compressor per picked image; the upload starts from its listener once
                    // a compressed file is delivered.
                    val mCompressImage = ImgCompressImage(getMContext())
                    mCompressImage.compressImage(File(result[i].path))
                    mCompressImage.setonItemFile(object : ImgCompressImage.OnItemFileListener {
                        override fun onFileCompressImage(mFile: File) {
                            uploadAvatar(mFile)
                        }
                    })
                }
            }
            .start()
    }

    internal fun uploadAvatar(file: File) {
        OkUtil.postRequestFiles("https://api.example/common/upload",null,"token",file,object :JsonCallback<ResponseBean<Any>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                // The response url becomes the value that saveUserInfo will send.
                avatar = response.body().url
                ImageUtil.imageLoadCircle(getMContext(),response.body().url,iv_head_portrait)
            }

        })
    }

    override fun getContentView(): Int {
        return R.layout.activity_personal_information
    }
}
