package com.ralvovio.presentation.vm.pay

import com.ralvovio.presentation.remote.PanelApi
import com.ralvovio.presentation.vm.PanelViewModel

class OrderCreateViewModel : PanelViewModel() {
    /** Orders [kind] for the plan; the result is the order's payment link. */
    fun create(kind: String, planId: Int?) =
        request(PanelApi.call("user/order/save", mapOf("period" to kind, "plan_id" to planId?.toString())), false) {
            it.asString
        }
}
