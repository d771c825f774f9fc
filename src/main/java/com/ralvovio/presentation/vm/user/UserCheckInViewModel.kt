/*
 * Sends the check-in with an empty but non-null form, so PanelApi makes it a POST, shows the
 * loading dialog and maps the answer's data to a Result message.
 */
package com.ralvovio.presentation.vm.user

import com.ralvovio.demo.JsonUtils
import com.ralvovio.presentation.bean.Result
import com.ralvovio.presentation.remote.PanelApi
import com.ralvovio.presentation.vm.PanelViewModel

class UserCheckInViewModel : PanelViewModel() {
    fun checkin() = request(PanelApi.call("user/checkin", emptyMap()), true) {
        JsonUtils.fromJson(it.toString(), Result::class.java)
    }
}
