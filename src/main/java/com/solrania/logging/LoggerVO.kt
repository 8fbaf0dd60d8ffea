/*
 * Holds one log entry (user, level, tag and message) plus device details, which are filled with
 * defaults when not passed.
 */
package com.solrania.logging

import android.os.Build

/**
 * Entity Logger
 *
 */
data class LoggerVO(
    var deviceInfo: DeviceInfoFormat = DeviceInfoFormat(),
    var userId: String?,
    var level: String,
    var tag: String?,
    var message: String
) {
    /**
     * Defaults read Build when an instance is created, and ip stays null unless a caller sets it.
     */
    data class DeviceInfoFormat(
        var application_name: String = "com.solrania.logging",
        var version_name: String = "1.0",
        var version_code: String = 1.toString(),
        var device_version: String = Build.VERSION.RELEASE,
        var ip: String? = null,
        var brand: String = Build.BRAND
    ) {
    }
}
