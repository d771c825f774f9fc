package com.ralvovio.demo

object MathUtils {
    fun nonZeroOr(value: Long, fallback: Long): Long = if (value != 0L) value else fallback

    /** Keeps [percent] within [min]..100, so a small share still shows. */
    fun clampPercent(percent: Int, min: Int): Int = percent.coerceIn(min, 100)
}
