package com.ralvovio.presentation.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.gson.JsonElement
import com.ralvovio.demo.ui.ParentFragment
import rx.Observable

/**
 * What the panel view models share: their results as [Resource]s, and the page that shows
 * loading and errors while they run, when one is set.
 */
open class PanelViewModel : ViewModel() {
    private val data = MutableLiveData<Resource<*>>()
    private var view: ParentFragment? = null

    fun observerData(owner: LifecycleOwner, observer: Observer<Resource<*>>) {
        data.observe(owner, observer)
    }

    fun setView(view: ParentFragment) {
        this.view = view
    }

    protected fun request(call: Observable<JsonElement>, showLoading: Boolean, result: (JsonElement) -> Any?) {
        if (showLoading) view?.showLoading()
        call.map(result).doOnTerminate { view?.hideLoading() }.subscribe({
            data.value = Resource.Success(it)
        }, {
            view?.showToast(it.message ?: "")
            data.value = Resource.Failure<Any>(it)
        })
    }
}
