package com.ralvovio.demo.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.ralvovio.demo.LogUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.net.URL

object ImageLoader {
    /** Fetches the image at [url] off the main thread and shows it in [view]. */
    fun load(context: Context?, view: ImageView, url: String?) {
        Observable.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.setImageBitmap(it) }, { LogUtils.d("image $url: $it") })
    }
}
