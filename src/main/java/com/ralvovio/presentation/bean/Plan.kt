/*
 * Gson-filled plan with a nullable id and name.
 */
package com.ralvovio.presentation.bean

class Plan {
    var id: Int? = null
    var name: String? = null
}
