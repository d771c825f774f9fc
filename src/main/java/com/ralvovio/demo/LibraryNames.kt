package com.ralvovio.demo

// The neutral names that the code uses for its libraries and its R classes.
typealias RxObservable<T> = rx.Observable<T>
typealias RxSchedulers = rx.schedulers.Schedulers
typealias UiSchedulers = rx.android.schedulers.AndroidSchedulers
typealias RxAction = rx.functions.Action0
typealias HttpResponse = okhttp3.Response
typealias HttpCall = okhttp3.Call
typealias HttpCallback = okhttp3.Callback
typealias LayoutIds = R.layout
typealias ViewIds = R.id
typealias StringIds = R.string
