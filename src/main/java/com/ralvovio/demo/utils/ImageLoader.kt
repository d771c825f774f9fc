package com.ralvovio.demo.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.ralvovio.demo.LogUtils
import com.ralvovio.demo.RxObservable
import com.ralvovio.demo.RxSchedulers
import com.ralvovio.demo.UiSchedulers
import java.net.URL

object ImageLoader {
    /** Fetches the image at [url] off the main thread and shows it in [view]. */
    fun load(context: Context?, view: ImageView, url: String?) {
        RxObservable.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
            .subscribeOn(RxSchedulers.io())
            .observeOn(UiSchedulers.mainThread())
            .subscribe({ view.setImageBitmap(it) }, { LogUtils.d("image $url: $it") })
    }
}
