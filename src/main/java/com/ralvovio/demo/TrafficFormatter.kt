/*
 * Formats a byte count with two decimals in binary units: 1536 divides once to 1.5, giving "1.50
 * KB"; past 1024 TB the value stays in TB.
 */
package com.ralvovio.demo

import java.util.Locale

object TrafficFormatter {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    fun formatBytes(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}
