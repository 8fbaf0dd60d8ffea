/*
 * Preference, folder, file-name and upload header settings. The rotation check reads
 * FILE_SIZE_LIMIT as kilobytes.
 */
package com.solrania.logging

object Constants {
    const val LOG_PREF_NAME = "esLog"
    const val LOG_DIRECTORY_NAME = "_logs"
    const val LOG_FILE_EXTENSION = "log"
    const val LOG_FILE_NAME_KEY = "logFileKey"
    const val LOG_FILE_NAME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    const val FILE_SIZE_LIMIT = 25
    const val CONTENT_ND_JSON_TYPE = "application/x-ndjson"
    const val CONTENT_TYPE_HEADER = "Content-Type"
}
