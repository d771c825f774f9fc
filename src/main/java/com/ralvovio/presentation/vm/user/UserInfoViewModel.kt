/*
 * Fetches the user with a GET, since no form is passed, stores it in the Session, then announces
 * the update on the bus.
 */
package com.ralvovio.presentation.vm.user

import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.Session
import com.ralvovio.presentation.remote.PanelApi
import com.ralvovio.presentation.vm.PanelViewModel

class UserInfoViewModel : PanelViewModel() {
    /** Loads the user into the Session and posts "user_info_updated". */
    fun info(showLoading: Boolean) = request(PanelApi.call("user/info"), showLoading) { user ->
        Session.getInstance().saveUser(user.asJsonObject)
        RxBus.get().post("user_info_updated", Session.getInstance().getUserName() ?: "")
        // Returning the raw answer makes it the Success data that observers receive.
        user
    }
}
