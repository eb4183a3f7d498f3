/*
 * Implements Album's AlbumLoader with Glide. The AlbumFile overload forwards the file's path to
 * the URL overload, which loads it into the ImageView using that view's context.
 */
package com.obrelia.getcard.Loder

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MediaLoader:AlbumLoader {
    override fun load(imageView: ImageView, albumFile: AlbumFile) {
       load(imageView,albumFile.path)
    }

    override fun load(imageView: ImageView, url: String) {
        Glide.with(imageView.context).load(url).into(imageView)
    }
}
