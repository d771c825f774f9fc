package com.ralvovio.demo

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The signed-in user: the panel's token and the last user info it gave, kept in SharedPreferences.
 * "tup" holds the user's current plan as JSON.
 */
object Session {
    @JvmField
    val instance = this

    private val store = PrefsStore("session")

    fun getInstance() = this

    fun isLoggedIn(): Boolean = !store.getString("token", null).isNullOrEmpty()

    fun login(token: String) {
        store.putString("token", token)
        RxBus.get().post("sign_in_status_changed", SignStatus.SIGNED_IN)
    }

    fun logout() {
        store.clear()
        RxBus.get().post("sign_in_status_changed", SignStatus.SIGNED_OUT)
    }

    fun saveUser(user: JsonObject) {
        store.putString("user", user.toString())
        store.putString("tup", user.get("plan")?.toString())
    }

    fun getString(key: String, default: String?): String? = store.getString(key, default)

    fun getUserName(): String? = field("name")?.asString

    fun getEmail(): String? = field("email")?.asString

    fun getAvatarUrl(): String? = field("avatar_url")?.asString

    fun getBalance(): String = field("balance")?.asString ?: ""

    /** Total, used and today's traffic, in bytes. */
    fun getTrafficStats(): LongArray = longArrayOf(number("transfer_enable"), number("used"), number("today"))

    /** The VIP expiry in seconds since the epoch; 0 means it does not expire. */
    fun getVipExpireTime(): Long = number("expired_at")

    fun getVipExpireDateText(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(getVipExpireTime() * 1000))

    private fun number(name: String): Long = field(name)?.asLong ?: 0L

    private fun field(name: String): JsonElement? =
        JsonUtils.fromJson(store.getString("user", null), JsonObject::class.java)?.get(name)?.takeUnless { it.isJsonNull }
}
