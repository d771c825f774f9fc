/*
 * Plain holder that Gson fills by field name from the remote config JSON; every field is nullable,
 * so a key absent from the JSON stays null. PaymentConfig declares no fields, so Gson keeps none
 * of that object's content.
 */
package com.ralvovio.presentation.bean

/** The remote config answer; Gson fills it from the config JSON. */
class Config {
    var hosts: List<String>? = null
    var aclUrl: String? = null
    var hostSource: String? = null
    var target: Int? = null
    var email: String? = null
    var tg: String? = null
    var crisp: String? = null
    var codeRegister: Int? = null
    var codeLogin: Int? = null
    var captchaRegister: Int? = null
    var captchaLogin: Int? = null
    var captchaCheckin: Int? = null
    var notice: Int? = null
    var checkin: Int? = null
    var lineLocationRegex: String? = null
    var lineExcludeLoc: Int? = null
    var loginless: Int? = null
    var loginlessLink: String? = null
    var paymentConfig: PaymentConfig? = null
    var malioPlans: Int? = null

    class PaymentConfig
}
