/*
 * Builds the account screen: it inflates one layout, wires each row's click to login, navigation,
 * mail, Telegram, rating, sharing or check-in, and shows or hides rows from remote config and
 * login state. All visibility is decided in refreshViews, which runs on resume, in onInitData,
 * after each successful user-info load and from the two event hooks. A check-in click calls
 * checkinViewModel.checkin(); its success observer shows the returned message and reloads user
 * info, whose success in turn calls refreshViews. Both view models are lateinit and assigned in
 * onViewCreated, so onInitData and loadUserInfo must only run after that.
 */
package com.ralvovio.demo.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralvovio.common.widget.dialog.MessageDialog
import com.ralvovio.demo.AppLinks
import com.ralvovio.demo.CheckinHelper
import com.ralvovio.demo.Features
import com.ralvovio.demo.PackageUtils
import com.ralvovio.demo.R
import com.ralvovio.demo.Session
import com.ralvovio.demo.SignStatus
import com.ralvovio.demo.ActivityRouter
import com.ralvovio.presentation.bean.Result
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCheckInViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel

 open class MainBaseMineFragment : ParentFragment() {
     /**
      * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
      */
     private lateinit var userInfoViewModel: UserInfoViewModel
     private lateinit var checkinViewModel: UserCheckInViewModel

     /**
      * Puts the text on the system clipboard under the label "text"; used by the email fallback
      * dialog.
      */
     protected fun copyToClipboard(content: String) {
        val clipboardManager =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", content))
    }

     /**
      * Recomputes every toggled row from RemoteConfig and Session, so subclasses that override it
      * should call super to keep these rows in step.
      */
     protected open fun refreshViews() {
        requireView().findViewById<RelativeLayout>(R.id.btnEmail).visibility =
            if (RemoteConfig.getEmail().isNotEmpty()) VISIBLE else GONE
        requireView().findViewById<RelativeLayout>(R.id.btnTelegram).visibility =
            if (RemoteConfig.getTg().isNotEmpty()) VISIBLE else GONE
        // The contact block hides only when both channels are empty; for example, empty email and
        // non-empty Telegram shows the block with just the Telegram row.
        requireView().findViewById<ConstraintLayout>(R.id.layoutContact).visibility =
            if (RemoteConfig.getEmail().isEmpty() && RemoteConfig.getTg().isEmpty()) GONE else VISIBLE
        // Every branch re-sets visibility, so calling this repeatedly from onResume and events is
        // safe to repeat.
        if (Session.instance.isLoggedIn()) {
            // Logged in: sign-out, traffic and info show, while check-in additionally depends on
            // RemoteConfig.isCheckin().
            requireView().findViewById<ImageView>(R.id.btnSignOut).visibility = VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.btnCheckin).visibility =
                if (RemoteConfig.isCheckin()) VISIBLE else GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutTraffic).visibility = VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutInfo).visibility = VISIBLE
            requireView().findViewById<View>(R.id.itemTraffic).visibility = VISIBLE
            requireView().findViewById<View>(R.id.itemInfo).visibility = VISIBLE
        } else {
            // Logged out: the same six views are all hidden, whatever the remote check-in flag
            // says.
            requireView().findViewById<ImageView>(R.id.btnSignOut).visibility = GONE
            requireView().findViewById<RelativeLayout>(R.id.btnCheckin).visibility = GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutTraffic).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.layoutInfo).visibility = GONE
            requireView().findViewById<View>(R.id.itemTraffic).visibility = GONE
            requireView().findViewById<View>(R.id.itemInfo).visibility = GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    /**
     * Refreshing here picks up login or config changes made while another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        refreshViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clicks only open login when no one is signed in; otherwise the tap does nothing.
        requireView().findViewById<View>(R.id.btnSign).setOnClickListener {
            if (!Session.instance.isLoggedIn()) {
                AppLinks.openLogin(context)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.btnEmail).setOnClickListener {
            onEmailClick()
        }
        requireView().findViewById<RelativeLayout>(R.id.btnRate).setOnClickListener {
            // When the fragment has no context, an empty package name is passed.
            AppLinks.openRate(context, context?.packageName ?: "")
        }
        requireView().findViewById<TextView>(R.id.btnExcharge).setOnClickListener {
            ActivityRouter.navigate(requireActivity(), PayRechargeActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.btnOrder).setOnClickListener {
            ActivityRouter.navigate(requireActivity(), OrderListActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.btnTelegram).setOnClickListener {
            onTelegramClick()
        }
        requireView().findViewById<RelativeLayout>(R.id.layoutPassword).setOnClickListener {
            ActivityRouter.navigate(requireActivity(), UpdatePasswordActivity::class.java)
        }
        // Found through ?. on the view, so a layout without this row leaves no listener and raises
        // no error.
        view.findViewById<RelativeLayout>(R.id.layoutInvite)?.setOnClickListener {
            ActivityRouter.navigate(requireActivity(), InviteActivity::class.java)
        }
        requireView().findViewById<ImageView>(R.id.btnSignOut).setOnClickListener {
            Session.instance.logout()
        }
        requireView().findViewById<RelativeLayout>(R.id.btnShare).setOnClickListener {
            startActivity(Intent(context, ShareActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.btnPrivacy).setOnClickListener {
            AppLinks.openPrivacy(context)
        }
        // Starts the check-in request and opens the helper at once, without waiting for the
        // request's result.
        requireView().findViewById<RelativeLayout>(R.id.btnCheckin).setOnClickListener {
            checkinViewModel.checkin()
            activity?.let { CheckinHelper.start(it) }
        }
        // The website row is optional in the layout; when present its visibility follows
        // Features.websiteEnabled.
        view.findViewById<View>(R.id.btnWebsite)?.let { website ->
            website.setOnClickListener {
                // Assumes the hosting activity is a ParentActivity.
                AppLinks.openWebsite(activity as ParentActivity)
            }
            website.isVisible = Features.websiteEnabled
        }
        requireView().findViewById<RelativeLayout>(R.id.layoutTicket).setOnClickListener {
            ActivityRouter.navigate(requireActivity(), TicketListActivity::class.java)
        }

        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Only Resource.Success triggers a refresh; any other state leaves the views as they are.
        userInfoViewModel.observerData(this) { data ->
            if (data is Resource.Success<*>) {
                refreshViews()
            }
        }
        checkinViewModel = ViewModelProviders.of(this).get(UserCheckInViewModel::class.java)
        checkinViewModel.setView(this)
        // On success the Result's msg is shown when present, and user info is reloaded so the
        // refresh reflects the new check-in.
        checkinViewModel.observerData(this, Observer<Resource<*>> { data ->
            if (data is Resource.Success<*>) {
                (data.data as Result?)?.let {
                    it.msg?.let { message ->
                        showMessage(message)
                    }
                }
                userInfoViewModel.info(false)
            }
        })
    }

    private fun onEmailClick() {
        val email = RemoteConfig.getEmail()
        try {
            // ACTION_SENDTO with a mailto URI only targets mail apps; when none can handle it
            // startActivity throws and the catch shows the address instead.
            startActivity(
                Intent(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:$email"))
            )
        } catch (e: Exception) {
            // The fallback dialog shows the address, and its positive button copies it before
            // dismissing.
            MessageDialog.Builder(context)
                .setTitleRes(R.string.dialog_email_title)
                .setMessageText(email)
                .setPositiveButton(R.string.dialog_email_copy) { dialog, _ ->
                    copyToClipboard(email)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.text_cancel, null)
                .showDialog()
        }
    }

    /**
     * Tries the first installed Telegram client, then the second, and falls through to an error
     * when neither is installed or the launch throws.
     */
    private fun onTelegramClick() {
        val uri = Uri.parse(RemoteConfig.getTg())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // A when runs at most one branch, so if the first client is installed but fails to launch,
        // the second is not tried.
        when {
            PackageUtils.isPackageInstalled(context, "org.telegram.messenger") -> {
                try {
                    // Setting the package limits the VIEW intent to that one app instead of any
                    // handler of the URI.
                    intent.`package` = "org.telegram.messenger"
                    context?.startActivity(intent)
                    // Returning here skips the error message below.
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            PackageUtils.isPackageInstalled(context, "org.thunderdog.challegram") -> {
                try {
                    intent.`package` = "org.thunderdog.challegram"
                    context?.startActivity(intent)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // No Telegram client installed, or launching it failed
        if (context is ParentActivity) {
            (context as ParentActivity).showError(R.string.error_telegram_group)
        }
    }

    /**
     * Loads user info and refreshes at once; the refresh shows cached state until the load's
     * success refreshes again.
     */
    override fun onInitData() {
        super.onInitData()
        loadUserInfo()
        refreshViews()
    }

    private fun loadUserInfo() {
        userInfoViewModel.info(false)
    }

    /**
     * The event value is not read; any user-info event just recomputes visibility.
     */
    open fun onUserInfoUpdated(event: String) {
        refreshViews()
    }

    /**
     * Called on sign-in or sign-out so rows that need a session appear or hide without waiting for
     * onResume.
     */
    open fun onSignStatusChanged(event: SignStatus) {
        refreshViews()
    }
}
