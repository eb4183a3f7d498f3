/*
 * Saves a bitmap as a JPEG under the external storage DCIM/Camera folder and reports the outcome
 * with a log line and a toast. downloadSaveImg stores the caller's context in a shared field,
 * calls saveFile, records a success or failure text in mSaveMessage, then posts an empty message
 * whose handler shows that text. The context must be stored first, because saveFile broadcasts its
 * media-scan intent through it.
 */
package com.lorsalin.blindBox.Utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * 下载保存Image
 */
object DownloadSaveImg {
    private var mSaveMessage = "失败";
    private var context: Context? = null;
    private val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, mSaveMessage);
            AppUtils.showToast(mSaveMessage);
        }
    };

    fun downloadSaveImg(contexts: Context?, bitmap: Bitmap) {
        context = contexts;
        try {
            saveFile(bitmap);

            mSaveMessage = "图片保存成功！";
        } catch (e: IOException) {
            mSaveMessage = "图片保存失败！";
            e.printStackTrace();
        } catch (e: Exception) {
            mSaveMessage = "图片保存失败！";
            e.printStackTrace();
        }
        // Posted only after mSaveMessage is assigned, so the handler reads this call's result.
        messageHandler.sendMessage(messageHandler.obtainMessage());
    }

    @Throws(IOException::class)
    fun saveFile(bm: Bitmap) {
        val dirPath = Environment.getExternalStorageDirectory().path
        val dirFile = File(dirPath + "/" + "DCIM" + "/" + "Camera")  //目录转化成文件夹
        if (!dirFile.exists()) {   //如果不存在，那就建立这个文件夹
            dirFile.mkdirs()
        }
        // A random UUID name keeps repeated saves from overwriting each other.
        val myCaptureFile = File(dirFile, UUID.randomUUID().toString() + ".jpg")
        val bos = BufferedOutputStream(FileOutputStream(myCaptureFile))
        try {
            // JPEG at quality 80 on the 0 to 100 scale.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos)
            bos.flush()
        } finally {
            bos.close()
        }

        //发送广播，通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(myCaptureFile)
        intent.data = uri
        // Uses the context stored by downloadSaveImg; a failure here is caught there as a save
        // failure.
        context!!.sendBroadcast(intent)
    }

    private const val TAG = "DownloadSaveImg"
}
