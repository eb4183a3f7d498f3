/*
 * Compresses an image file asynchronously with the Compress library at quality 80 and passes a
 * file to the registered listener. On success the listener gets the compressed result, and on
 * error it gets the original file, so both paths report back. The listener must be set through
 * setonItemFile before compressImage runs, because both callbacks dereference it with !!.
 */
package com.lorsalin.blindBox.Utils

import android.content.Context
import java.io.File
import me.shouheng.compress.Compress
import me.shouheng.compress.concrete
import me.shouheng.compress.listener.CompressListener

class ImgCompressImage(var mContext: Context) {
    var onItemFile: OnItemFileListener? = null

    interface OnItemFileListener {
        fun onFileCompressImage(mFile: File)
    }

    fun setonItemFile(onItemFileListener: OnItemFileListener?) {
        onItemFile = onItemFileListener
    }

    fun compressImage(file: File) {
        var mFile = file
        Compress.with(mContext, file).setQuality(80).setCompressListener(object : CompressListener {
            override fun onStart() {
            }

            override fun onSuccess(result: File) {
                mFile = result
                onItemFile!!.onFileCompressImage(mFile)
            }

            override fun onError(throwable: Throwable) {
                onItemFile!!.onFileCompressImage(mFile)
                throwable.printStackTrace()
            }
        }).concrete { }.launch() //压缩

    }
}
