/*
 * Writes app log entries as Elasticsearch bulk lines to local files and builds the client that
 * uploads them. init stores the context and metadata fields. It must run before any level method,
 * getRetrofit or LogRepositoryImpl, because those read the fields through !! or lateinit. Each
 * level call builds a LoggerVO with device info, serialises it with Gson, adds a millisecond
 * timestamp and passes it to prepareLog. log accepts prebuilt JSON and skips that step.
 */
package com.solrania.logging

import android.content.Context
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.solrania.logging.Constants.FILE_SIZE_LIMIT
import java.io.File
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ESLog {
    companion object {
        /**
         * Set only by init; getAppContext throws if it is read before then.
         */
        private var appContext: Context? = null

        /**
         * Public so LogRepositoryImpl can use it as the upload path segment; reading it before
         * init throws.
         */
        lateinit var INDEX_NAME: String
        private var VERSION_NAME: String? = null
        private var VERSION_CODE: String? = null
        private var DEVICE_VERSION: String? = null
        private var APPLICATION_NAME: String? = null
        private lateinit var BASE_URL: String

        private var DEBUG_BUILD: Boolean = false
        /**
         * Checked first in prepareLog and true by default, so entries are written until
         * isLoggable(false) is called.
         */
        private var ENABLE_LOG_FLAG = true

        var isDebuggable: Boolean
            get() = DEBUG_BUILD
            set(value) {
                DEBUG_BUILD = value
            }

        @JvmStatic
        fun getAppContext(): Context {
            return appContext!!
        }

        fun init(
            applicationName: String,
            versionName: String,
            versionCode: String,
            deviceVersion: String,
            baseUrl: String,
            indexName: String,
            context: Context
        ) {
            appContext = context
            APPLICATION_NAME = applicationName
            VERSION_NAME = versionName
            VERSION_CODE = versionCode
            DEVICE_VERSION = deviceVersion
            BASE_URL = baseUrl
            INDEX_NAME = indexName

        }

        /**
         * Builds a new Retrofit instance and service proxy on every call, using BASE_URL from init
         * and the client from Utils. The RxJava2 adapter lets the service return Single.
         */
        fun getRetrofit(): ESLogApiService {
            return Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(BASE_URL).client(Utils.logHTTPClient)
                    .build().create(ESLogApiService::class.java)
        }

        fun isLoggable(enableLog: Boolean) {
            ENABLE_LOG_FLAG = enableLog
        }

        /**
         * Every level method follows this path. The two-argument forms pass a null userId through
         * to LoggerVO.
         */
        fun v(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.VERBOSE.value, tag, message, null))
        }

        fun v(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.VERBOSE.value, tag, message, userId))
        }

        fun i(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.INFO.value, tag, message, null))
        }

        fun i(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.INFO.value, tag, message, userId))
        }

        fun w(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.WARN.value, tag, message, null))
        }

        fun w(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.WARN.value, tag, message, userId))
        }

        fun d(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.DEBUG.value, tag, message, null))
        }

        fun d(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.DEBUG.value, tag, message, userId))
        }

        fun e(tag: String?, message: String) {
            prepareLog(generateLogMessage(SolraniaLog.ERROR.value, tag, message, null))
        }

        fun e(tag: String?, message: String, userId: String?) {
            prepareLog(generateLogMessage(SolraniaLog.ERROR.value, tag, message, userId))
        }

        /**
         * Caller-built JSON is written as is, with no device info or timestamp added. Strings that
         * fail Utils.isValidJson are dropped without notice.
         */
        fun log(logMsg: String) {
            if (Utils.isValidJson(logMsg))
                prepareLog(logMsg)
        }

        /**
         * Appends the entry to the current log file; once that file exceeds the size limit
         * it is handed to the upload worker and a new file is started.
         */
        private fun prepareLog(logMsg: String) {
            if (!ENABLE_LOG_FLAG) return

            // The stored name defaults to an empty string, so the first call generates and saves a
            // fresh name.
            var logFileNamePref = FileUtils.getLogFileNamePref(getAppContext())
            if(logFileNamePref?.isBlank() == true){
                logFileNamePref = FileUtils.generateFileName()
                FileUtils.saveLogFileName(getAppContext(), logFileNamePref)
            }
            var file = logFileNamePref?.let { FileUtils.createFile(getAppContext(), it) }
            // The size is checked before writing. The entry that pushes a file past the limit
            // still lands in it, and the next call rotates.
            if (file != null && FileUtils.isFileExistsLimit(file, FILE_SIZE_LIMIT)) {
                LogWorker.createLogWorker(file.absolutePath)
                val fileName = FileUtils.generateFileName()
                // The new name is saved before writing, so later calls do not reopen the file
                // already passed to LogWorker.
                FileUtils.saveLogFileName(getAppContext(), fileName)
                file = FileUtils.createFile(getAppContext(), fileName)
            }
            if (file != null) {
                FileUtils.writeLogsToFile(file, logMsg)
            }
        }

        /**
         * Requires init: each metadata field is forced with !!, and the device IP comes from Utils
         * using the stored context.
         */
        private fun generateLogMessage(priority: Int, tag: String?, message: String, userId: String?): String {
            val deviceIPAddress = Utils.getDeviceIPAddress(getAppContext())
            val loggerVO = LoggerVO(
                LoggerVO.DeviceInfoFormat(
                    APPLICATION_NAME!!,
                    VERSION_NAME!!,
                    VERSION_CODE!!,
                    DEVICE_VERSION!!,
                    deviceIPAddress
                ), userId, getLogLevel(priority), tag, message
            )
            val jsonStr = Gson().toJson(loggerVO)
            return addTimestamp(jsonStr)
        }

        /**
         * Inserts an "@timestamp" field right after the opening brace of the JSON object.
         */
        private fun addTimestamp(str: String): String {
            val timestamp = "\"@timestamp\"" + ":" + "\"" + System.currentTimeMillis() + "\"" + ", "

            // Assumes str starts with '{'. For {"tag":"x"} at time 123, the result is
            // {"@timestamp":"123", "tag":"x"}.
            return StringBuilder().append(str.substring(0, 1)).append(timestamp).append(str.substring(1)).toString()

        }

        /**
         * Maps a priority back to its enum name. DEBUG's value and any unmatched value both give
         * DEBUG.
         */
        private fun getLogLevel(priority: Int): String {
            return when (priority) {
                SolraniaLog.INFO.value -> SolraniaLog.INFO.name
                SolraniaLog.WARN.value -> SolraniaLog.WARN.name
                SolraniaLog.VERBOSE.value -> SolraniaLog.VERBOSE.name
                SolraniaLog.ERROR.value -> SolraniaLog.ERROR.name
                else -> SolraniaLog.DEBUG.name
            }
        }
    }
}
