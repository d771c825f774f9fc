/*
 * Wraps one shared Gson; fromJsonList builds a parameterized List type so Gson creates elements of
 * the given class, not generic maps.
 */
package com.ralvovio.demo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    /** Gives null for null or empty input. */
    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    fun <T> fromJsonList(json: String?, type: Class<T>): List<T> =
        gson.fromJson(json, TypeToken.getParameterized(List::class.java, type).type)
}
