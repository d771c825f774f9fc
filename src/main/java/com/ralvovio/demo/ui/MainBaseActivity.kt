package com.ralvovio.demo.ui

import androidx.lifecycle.ViewModelProviders
import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.AppConfig
import com.ralvovio.demo.AppLinks
import com.ralvovio.demo.Session
import com.ralvovio.demo.SignStatus
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserInfoViewModel

abstract class MainBaseActivity : ParentActivity() {
    private var onUserLoaded: (() -> Unit)? = null
    private val userInfoViewModel by lazy {
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java).also {
            it.observerData(this) { data ->
                if (data is Resource.Success<*>) {
                    onUserLoaded?.invoke()
                    onUserLoaded = null
                }
            }
        }
    }

    abstract fun getCurrentFragment(): ParentFragment?

    open fun onSignRequest(channel: String) {
        AppLinks.openLogin(this)
    }

    /** A new sign-in loads the user, whose "user_info_updated" refreshes the pages. */
    open fun onSignStatusChanged(status: SignStatus) {
        if (status == SignStatus.SIGNED_IN) {
            userInfoViewModel.info(false)
        }
    }

    /** Loads the signed-in user from the panel, then runs [block]; a logged-out user is asked to sign in. */
    fun withUser(block: () -> Unit) {
        if (Session.getInstance().isLoggedIn()) {
            onUserLoaded = block
            userInfoViewModel.info(false)
        } else {
            RxBus.get().post("sign_in_request", AppConfig.getInstance().getChannel())
        }
    }
}
