/*
 * Shows the account page for the signed-in user: plan name, name and email, avatar, traffic usage,
 * balance and VIP expiry, all read from the Session singleton and from the plan JSON stored under
 * "tup". Clicks go to companion helpers that take the fragment explicitly. A traffic reset runs
 * through a confirm dialog, then the order view model, then back through the observer set in
 * onViewCreated to handleResetResult. That path needs the view model to be assigned before any
 * click.
 */
package com.ralvovio.demo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.demo.AppLinks
import com.ralvovio.demo.DialogHelper
import com.ralvovio.demo.JsonUtils
import com.ralvovio.demo.MathUtils
import com.ralvovio.demo.R
import com.ralvovio.demo.Session
import com.ralvovio.demo.SignStatus
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.ActivityRouter
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.pay.OrderCreateViewModel

/**
 * 我的页
 */
class MainMineFragment : MainBaseMineFragment() {
    /**
     * Assigned in onViewCreated. The reset click handler and its result observer both use it, so
     * nothing may touch it before the view exists.
     */
    private lateinit var resetTrafficOrderViewModel: OrderCreateViewModel
    override fun refreshViews() {
        super.refreshViews()
        // When logged out, only the name and email texts are cleared. The plan, traffic, balance
        // and expiry views keep what they showed before.
        if (Session.getInstance().isLoggedIn()) {
            val v = view!!
            val tvVipName = v.findViewById<TextView>(R.id.textVip)
            // fromJson returns a nullable Plan, so the VIP name text becomes empty when no plan is
            // stored.
            val plan = JsonUtils.fromJson(
                Session.getInstance().getString("tup", ""),
                Plan::class.java
            )
            tvVipName.text = plan?.name
            val name = Session.getInstance().getUserName()
            val email = Session.getInstance().getEmail()
            // The email view is hidden only when a name exists and the email is a non-null empty
            // string. Otherwise the email gets an "Email: " prefix.
            if (!name.isNullOrEmpty() && email != null && email.isEmpty()) {
                v.findViewById<TextView>(R.id.textName).text = Session.getInstance().getUserName()
                v.findViewById<View>(R.id.textEmail).visibility = View.GONE
            } else {
                v.findViewById<TextView>(R.id.textName).text = Session.getInstance().getUserName()
                v.findViewById<TextView>(R.id.textEmail).text = "Email: $email"
            }
            ImageLoader.load(context, v.findViewById<ImageView>(R.id.image), Session.getInstance().getAvatarUrl())
            // Index 0 is shown as the total, 1 as used and 2 as today's traffic, each formatted
            // from bytes by TrafficFormatter.
            val traffic = Session.getInstance().getTrafficStats()
            v.findViewById<TextView>(R.id.textTrafficTotal).text = TrafficFormatter.formatBytes(traffic[0])
            v.findViewById<TextView>(R.id.textTrafficUsed).text = TrafficFormatter.formatBytes(traffic[1])
            v.findViewById<TextView>(R.id.textTrafficToday).text = TrafficFormatter.formatBytes(traffic[2])
            v.findViewById<TextView>(R.id.textTrafficProgress).text =
                "${TrafficFormatter.formatBytes(traffic[1])} / ${TrafficFormatter.formatBytes(traffic[0])}"
            // Used is multiplied by 100 before the integer division so that small ratios survive.
            // Used 300 and total 1000 give 30000 / 1000 = 30, while 300 / 1000 first would give 0.
            // The total passes through nonZeroOr with fallback 1 before dividing.
            v.findViewById<ProgressBar>(R.id.progressTraffic).progress =
                MathUtils.clampPercent((traffic[1] * 100 / MathUtils.nonZeroOr(traffic[0], 1L)).toInt(), 3)
            v.findViewById<TextView>(R.id.textMoney).text = Session.getInstance().getBalance()
            // An expiry time of 0 shows the unlimited text instead of a date.
            v.findViewById<TextView>(R.id.textVipExpireDate).text =
                if (Session.getInstance().getVipExpireTime() == 0L) getString(R.string.user_vip_expire_unlimited)
                else { Session.getInstance().getVipExpireDateText() }
        } else {
            view!!.findViewById<TextView>(R.id.textName).text = ""
            view!!.findViewById<TextView>(R.id.textEmail).text = ""
        }
    }

    /**
     * Registering here and unregistering in onDestroy keeps the fragment subscribed for its whole
     * life, including times when its view has been destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册RxBus
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 反注册RxBus
        RxBus.get().unregister(this)
    }

    @Subscribe(
        tags = [
            Tag("sign_in_status_changed")
        ],
        thread = EventThread.MAIN_THREAD
    )
    override fun onSignStatusChanged(signStatus: SignStatus) {
        super.onSignStatusChanged(signStatus)
    }

    @Subscribe(
        tags = [
            Tag("user_info_updated")
        ],
        thread = EventThread.MAIN_THREAD
    )
    override fun onUserInfoUpdated(event: String) {
        super.onUserInfoUpdated(event)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check-in button is always hidden on this page.
        requireView().findViewById<View>(R.id.btnCheckin).visibility = View.GONE
        requireView().findViewById<View>(R.id.btnOrder).setOnClickListener { openOrderList(this, it) }
        requireView().findViewById<View>(R.id.btnSignOut).setOnClickListener { signOut(it) }
        requireView().findViewById<View>(R.id.btnShare).setOnClickListener { openShare(this, it) }
        requireView().findViewById<View>(R.id.btnPrivacy).setOnClickListener { openPrivacy(this, it) }
        requireView().findViewById<View>(R.id.btnTrafficReset).setOnClickListener { onTrafficResetClick(this, it) }
        resetTrafficOrderViewModel = ViewModelProviders.of(this).get(OrderCreateViewModel::class.java)
        resetTrafficOrderViewModel.observerData(this) { resource -> handleResetResult(this, resource) }
    }

    companion object {
        fun createFragment(): MainMineFragment {
            return MainMineFragment()
        }

        private fun openOrderList(fragment: MainMineFragment, view: View?) {
            ActivityRouter.open(
                fragment.requireActivity(),
                OrderListActivity::class.java
            )
        }

        private fun openShare(fragment: MainMineFragment, view: View?) {
            Intent(fragment.context, ShareActivity::class.java).apply {
                fragment.startActivity(this)
            }
        }

        private fun openPrivacy(fragment: MainMineFragment, view: View?) {
            AppLinks.openPrivacy(fragment.context)
        }

        private fun signOut(view: View?) {
            Session.getInstance().logout()
        }

        private fun onTrafficResetClick(fragment: MainMineFragment, view: View?) {
            // Casts the host to ParentActivity, so the fragment must sit inside one. After the
            // user confirms, loading is shown and a "reset_price" order is created with the stored
            // plan's id, which is null if no plan parses. The result arrives through the observer
            // from onViewCreated.
            val activity = fragment.activity as ParentActivity
            DialogHelper.showConfirm(activity) {
                fragment.showLoading()
                fragment.resetTrafficOrderViewModel.create(
                    "reset_price",
                    JsonUtils.fromJson(
                        Session.getInstance().getString("tup", ""),
                        Plan::class.java
                    )?.id
                )
            }
        }

        /**
         * Hides loading for every resource. On success it shows a non-null string payload in a
         * message dialog. On failure it toasts the error message, or an empty string if there is
         * none.
         */
        private fun handleResetResult(fragment: MainMineFragment, resource: Resource<*>?) {
            fragment.hideLoading()
            if (resource is Resource.Success<*>) {
                val url = resource.data as String?
                if (url != null) {
                    val activity = fragment.activity as ParentActivity
                    DialogHelper.showMessage(activity, url)
                }
            } else if (resource is Resource.Failure<*>) {
                fragment.showToast(resource.throwable.message ?: "")
            }
        }
    }
}
