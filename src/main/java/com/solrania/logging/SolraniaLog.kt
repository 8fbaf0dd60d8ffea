package com.solrania.logging

/**
 * Log levels with the android.util.Log priority values.
 */
enum class SolraniaLog(val value: Int) {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6)
}
