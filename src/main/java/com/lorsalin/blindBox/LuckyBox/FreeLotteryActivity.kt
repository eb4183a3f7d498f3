/*
 * Shows an invite poster screen. On startup it fetches an invite link, draws it as a QR code, and
 * loads protocol HTML into a text view; each request's callback writes into its own view. One
 * click handler routes every button. Save writes a snapshot of the poster layout to storage once
 * storage permission is granted. Three share buttons send the same snapshot to QQ, WeChat or
 * Moments, and the invite text opens the invite record screen. Because save and share capture
 * mConstraintLayout at click time, the image holds whatever the requests have filled in by then.
 */
package com.lorsalin.blindBox.LuckyBox

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import cn.bertsir.zbar.utils.QRUtils

import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.WebProtocolInfoBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Mine.InviteRecordActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.DownloadSaveImg
import com.lzy.okgo.model.Response
import com.permissionx.guolindev.PermissionX
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.util.HashMap

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class FreeLotteryActivity : BaseActivity(), View.OnClickListener {


    override fun getContentView(): Int {
        return R.layout.activity_free_lottery
    }



    /**
     * Registers this activity as the click listener for the four action rows and the invite text,
     * makes toolbar navigation close the screen, then starts both network requests.
     */
    override fun initView() {
        findViewById<LinearLayout>(R.id.llSave).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llShareQQ).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llShareWeChat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llShareMoments).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInvite).setOnClickListener(this)



        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener {
            finish()
        }

        // The two requests are independent, and each callback fills only its own view.
        getInviteShareUrl()
        protocolInfo()
    }

    private fun protocolInfo() {
        // Gson serializes the two fixed fields into a JSON object, which is posted as the request
        // body.
        val map =HashMap<String, String>()
        map["platformType"]="1"
        map["type"]="2"
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://api.service.example/basis/protocolInfo",
            null,
            null,
            json,
            object : JsonCallback<ResponseBean<WebProtocolInfoBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<WebProtocolInfoBean>>) {
                    // The HTML content is rendered with an HtmlHttpImageGetter bound to the same
                    // view, so images referenced in the HTML are loaded into that text view.
                    findViewById<HtmlTextView>(R.id.mTvContent).setHtml(response.body().data.content, HtmlHttpImageGetter( findViewById<TextView>(R.id.mTvContent)))
                }
            })
    }

    private fun getInviteShareUrl() {
       // The map stays empty, so no extra parameters are sent.
       val map = HashMap<String, String>()
        OkUtil.getRequestToken(
            "https://api.service.example/user/getInviteShareUrl",
            null,
            "token",
            map,
            object : JsonCallback<ResponseBean<String>>(mActivity) {
                // The data string is encoded into a 200 by 200 pixel bitmap.
                override fun onSuccess(response: Response<ResponseBean<String>>) {
                    // Render the invite link as a QR code
                    findViewById<ImageView>(R.id.iv_erweima).setImageBitmap(QRUtils.getInstance().createQRCode(response.body().data,200,200))
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llSave->{
                // Needs WRITE_EXTERNAL_STORAGE. A plain denial shows a reason dialog, a denial the
                // user must undo shows a dialog pointing to settings, and nothing is saved unless
                // every requested permission is granted.
                PermissionX.init(this)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onExplainRequestReason { scope, deniedList ->
                        scope.showRequestReasonDialog(
                            deniedList, "需要您同意以下权限才能正常使用", "确定",
                            "取消"
                        )
                    }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            "您需要在设置中手动允许必要的权限",
                            "确定", "取消"
                        )
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            // The snapshot is taken inside the result callback, after any
                            // permission dialogs have closed.
                            DownloadSaveImg.downloadSaveImg(this, AppUtils.getViewBitmap(findViewById<ConstraintLayout>(R.id.mConstraintLayout)))
                        }
                    }
            }

            // The three share rows differ only in the target platform passed to share.
            R.id.llShareQQ -> {
                share(SHARE_MEDIA.QQ)
            }
            R.id.llShareWeChat -> {
                share(SHARE_MEDIA.WEIXIN)
            }
            R.id.llShareMoments -> {
                share(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            R.id.tvInvite -> {
                // No extras are passed to the invite record screen.
                openActivity(InviteRecordActivity::class.java, null)
            }
        }
    }

    // Shares a snapshot of the poster layout to the given platform
    private fun share(shareMedia: SHARE_MEDIA) {
        // Captures the same layout the save button writes, so shared and saved posters match.
        val image= UMImage(this, AppUtils.getViewBitmap(findViewById<ConstraintLayout>(R.id.mConstraintLayout)))
        // The image serves as its own thumbnail.
        image.setThumb(image)
        ShareAction(this)
            .withMedia(image)
            .setPlatform(shareMedia)
            .share()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results to UMShareAPI after the base class handles them, so the share
        // SDK receives results from the screens it starts.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


}
