/*
 * Keeps bulk log files on local storage. The current file name lives in a private
 * SharedPreferences entry, and files sit in a folder under the internal files directory. ESLog
 * reads the name, opens the file, checks its size and rotates through these functions.
 */
package com.solrania.logging

import android.content.Context
import android.content.SharedPreferences
import com.solrania.logging.Constants.LOG_DIRECTORY_NAME
import com.solrania.logging.Constants.LOG_FILE_NAME_FORMAT
import com.solrania.logging.Constants.LOG_FILE_NAME_KEY
import com.solrania.logging.Constants.LOG_PREF_NAME
import java.io.File
import java.io.FileWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object FileUtils {

    /**
     * Create a file with the given name in the logs directory.
     */
    fun createFile(context: Context, fileName: String): File {
        // Only the folder is created here; the file itself is created by the first append.
        val directory = File(context.filesDir, LOG_DIRECTORY_NAME)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return File(directory, fileName)
    }

    /**
     * Write the logs to the file
     */
    fun writeLogsToFile(file: File, log: String) {

        val fileWriter = FileWriter(file, true)
        // Follows the bulk format: an empty index action line precedes each document line, and
        // each line ends in CRLF.
        fileWriter.append("{\"index\" : { } }\r\n")
        fileWriter.append(log)

        fileWriter.append("\r\n")
        fileWriter.flush()
        fileWriter.close()
    }


    fun isFileExistsLimit(file: File, fileLimit: Int): Boolean {
        // The comparison is strict. With a limit of 25, a 25600-byte file gives 25.0 and stays;
        // 25601 bytes exceeds it. A missing file reports length 0.
        val kb = file.length() / 1024.0
        return kb > fileLimit
    }

    /**
     * SharedPreferences that hold the current log file name
     */
    private fun getSharedPref(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            LOG_PREF_NAME,
            Context.MODE_PRIVATE
        )
    }

    fun saveLogFileName(context: Context, fileName: String) {
        val editor = getSharedPref(context).edit()
        editor.putString(LOG_FILE_NAME_KEY, fileName)
        // apply saves asynchronously, but the next getLogFileNamePref sees the new value at once.
        editor.apply()
    }

    fun getLogFileNamePref(context: Context): String? {
        return getSharedPref(context).getString(LOG_FILE_NAME_KEY, "")
    }

    fun generateFileName(): String {
        val dateFormat: DateFormat = SimpleDateFormat(LOG_FILE_NAME_FORMAT, Locale.getDefault())
        return (dateFormat.format(Date()).toString() + ".log")
    }

    fun deleteFile(filePath: String?) {
        if (filePath?.isNotEmpty() == true) {
            File(filePath).delete()
        }
    }
}
