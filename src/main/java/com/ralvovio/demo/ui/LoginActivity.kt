package com.ralvovio.demo.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.ralvovio.demo.R
import com.ralvovio.demo.Session
import com.ralvovio.presentation.remote.PanelApi

/**
 * Stand-in for the app's sign-in screen, which is not in this code: one button signs in at the
 * panel with the email and password given, keeps the token in the Session and closes.
 */
class LoginActivity : ParentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.btnLogin).setOnClickListener {
            val form = mapOf(
                "email" to findViewById<EditText>(R.id.editEmail).text.toString(),
                "password" to findViewById<EditText>(R.id.editPassword).text.toString()
            )
            PanelApi.call("passport/auth/login", form).subscribe({
                Session.getInstance().login(it.asJsonObject.get("token").asString)
                finish()
            }, {
                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            })
        }
    }
}
