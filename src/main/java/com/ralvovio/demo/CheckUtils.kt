/*
 * Null-or-empty checks; firstNotEmpty returns second when first is null or empty.
 */
package com.ralvovio.demo

object CheckUtils {
    fun firstNotEmpty(first: String?, second: String): String = if (first.isNullOrEmpty()) second else first

    fun isEmpty(list: Collection<*>?): Boolean = list.isNullOrEmpty()
}
