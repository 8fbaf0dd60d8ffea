/*
 * Sends tagged info and error messages to ESLog, adding the ownerId from LoginPreference when one
 * is stored, and drops the message when CommonUtil has no Context. A second, file-based path
 * queues messages in a linked list and appends the oldest to logs/debug.txt under
 * Const.APP_DIRECTORY. Once that file passes 30 KB, it is zipped into a per-owner, per-date
 * archive, deleted and recreated, and the archive is handed to DbHandler when an S3 key is
 * available. The list, writer, log file and archive path are instance state shared through the
 * synchronized singleton.
 */
package com.solrania.tusker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solrania.logging.ESLog;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.preference.LoginPreference;
import com.solrania.tusker.wshandler.DbHandler;
import com.solrania.tusker.wshandler.S3Handler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Logger {

    private static final int LOG_DATA_SIZE = 30;// in KBs
    private static String LOG_FILE_NAME = "debug.txt";

    private static Logger instance;
    private File logPath;
    private File logFile;
    private File serverLog;
    private LinkedList msgList;
    private BufferedWriter writer;
    /**
     * Produces "yyyy/MM/dd_HHmmss", which createServerLog splits on "_" into a nested date
     * directory and a time file name.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HHmmss", Locale.getDefault());

    private Logger() {
    }

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void info(final String tag, String msg) {
        Context c = CommonUtil.getInstance().getContext();
        if (c != null) {
            String syId =
                    LoginPreference.getInstance(c).getStringValue("ownerId");
            // An empty ownerId logs without an owner. Otherwise the ownerId is passed as ESLog's
            // third argument.
            if (syId.equalsIgnoreCase("")) {
                ESLog.Companion.i(tag, msg);
            } else {
                ESLog.Companion.i(tag, msg, syId);
            }
        }
    }

    public void error(final String tag, String msg) {
        Context c = CommonUtil.getInstance().getContext();
        if (c != null) {
            String syId =
                    LoginPreference.getInstance(c).getStringValue("ownerId");
            if (syId.equalsIgnoreCase("")) {
                ESLog.Companion.e(tag, msg);
            } else {
                ESLog.Companion.e(tag, msg, syId);
            }
        }
    }

    /**
     * Logs the exception's full stack trace as text, built by writePrintStackTrace, using the same
     * ownerId rule as the other methods.
     */
    public void error(final String tag, Exception ex) {

        Context c = CommonUtil.getInstance().getContext();
        if (c != null) {
            String syId =
                    LoginPreference.getInstance(c).getStringValue("ownerId");
            if (syId.equalsIgnoreCase("")) {
                ESLog.Companion.e(tag, writePrintStackTrace(ex));
            } else {
                ESLog.Companion.e(tag, writePrintStackTrace(ex), syId);
            }
        }
    }

    /**
     * New messages go to the front, so the back always holds the oldest one, which checkBuffSize
     * tries to write.
     */
    private void addToList(String msg) {
        synchronized (logFile) {
            msgList.addFirst(msg);
            checkBuffSize();
        }
    }

    private void checkBuffSize() {
        if (msgList.size() >= 1) {
            Object obj = msgList.getLast();
            if (obj == null) {
                return;
            }
            String msg = (String) obj;
            // The entry is removed only after it has been written. When a write triggers rotation
            // instead, addMsgToLog returns false and the message stays queued for the next call.
            if (addMsgToLog(msg)) {
                msgList.removeLast();
            }
        }
    }

    private boolean addMsgToLog(String msg) {

        msg = new Date() + "\t" + msg;
        boolean isAdded = false;
        try {
            // The line is prefixed with the current Date's toString and a tab.
            if (!isFileSizeExceeding()) {
                writer.write(msg);
                writer.newLine();
                writer.flush();
                isAdded = true;
            } else {
                // Rotation order matters: the writer is closed before the file is zipped and
                // deleted. The file is recreated before a new appending writer is opened on it.
                synchronized (logFile) {
                    try {
                        writer.close();
                        makeZip();
                        deleteFile(logFile);
                        createLogFile();
                        sendLogToServer();
                        writer = new BufferedWriter(new FileWriter(logFile, true));
                    } catch (Exception ex) {
                        Log.e("addMsgToLog", ex.toString());
                    }
                }
            }
        } catch (IOException ie) {
            Log.e("addMsgToLog", ie.getMessage());
        } catch (Exception e) {
            Log.e("addMsgToLog", e.getMessage());
        }

        return isAdded;
    }

    private boolean isFileSizeExceeding() {
        if (logFile.exists()) {
            // if file size more than 30KB
            return (int) (logFile.length() / 1024) > LOG_DATA_SIZE;
        }
        return false;
    }

    private void makeZip() {
        try {
            createServerLog();
        } catch (Exception ex) {
            Log.e("makeZip1", ex.toString());
        }
        FileInputStream in = null;
        ZipOutputStream out = null;
        try {
            in = new FileInputStream(logFile);
            // Copies debug.txt in 1 KB chunks into a single zip entry named "debug.txt". Both
            // streams are closed in the finally block, even after a failure.
            out = new ZipOutputStream((new FileOutputStream(serverLog)));
            out.putNextEntry(new ZipEntry(LOG_FILE_NAME));
            int len;
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                out.flush();
            }
        } catch (FileNotFoundException e4) {
            Log.e("makeZip4", e4.toString());
            e4.printStackTrace();
        } catch (IOException e5) {
            Log.e("makeZip5", e5.toString());
            e5.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }

            } catch (IOException e6) {
                Log.e("makeZip6", e6.toString());
                e6.printStackTrace();
            }
        }

    }

    public void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }


    private void createLogFile() {
        createLogDirectory();
        logFile = new File(logPath, LOG_FILE_NAME);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    private void createLogDirectory() {
        logPath = new File(Const.APP_DIRECTORY, "logs");
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
    }

    private void createServerLog() {
        createLogDirectory();
        // The default archive path is logs/debug, which is LOG_FILE_NAME minus its last four
        // characters. It is kept if there is no Context or if an exception is thrown below.
        serverLog = new File(logPath, LOG_FILE_NAME.substring(0, LOG_FILE_NAME.length() - 4));

        try {
            Context ctx = CommonUtil.getInstance().getContext();
            if (ctx != null) {
                boolean isFstLog =
                        ConfigPreference.getInstance().getBoolValue(ctx, "fstLog");
                SharedPreferences preferences =
                        ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
                String usrNm = preferences.getString("ownerId", "");
                String dt = getDate();
                // Example: "2024/03/05_142530" gives the directory logs/<ownerId>/2024/03/05 and
                // the file 142530.zip. If getDate fails it returns " ", the split yields one
                // element, and reading arr[1] throws into the catch below.
                String[] arr = dt.split("_");
                String time = arr[1];
                String date = arr[0];
                if (isFstLog) {
                    File fileUsr = new File(logPath, usrNm + "/" + date);
                    if (!fileUsr.exists()) {
                        fileUsr.mkdirs();
                    }
                    String fstLgPfx = "fstLogin" + "_";
                    serverLog = new File(fileUsr, fstLgPfx + time + ".zip");
                    ConfigPreference.getInstance().saveBoolValue(ctx, "fstLog", false);
                } else {
                    File fileUsr = new File(logPath, usrNm + "/" + date);
                    if (!fileUsr.exists()) {
                        fileUsr.mkdirs();
                    }
                    serverLog = new File(fileUsr, time + ".zip");
                }
            }
            Log.d("Logger:file->", serverLog.getAbsolutePath());
        } catch (Exception e) {
            Log.e("Logger:", e.toString());
        }
        // createNewFile is called here so that makeZip always has an existing target, whichever
        // path was chosen.
        if (!serverLog.exists()) {
            try {
                serverLog.createNewFile();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    private void sendLogToServer() {
        Log.e("Logger:slts->", serverLog.getAbsolutePath());
        Context ctx = CommonUtil.getInstance().getContext();
        if (ctx != null) {
            // Upload happens only when a Context exists and S3Util reports an S3 key. Otherwise
            // the archive just stays on disk.
            if (S3Util.isS3KeyAvailable(CommonUtil.getInstance().getContext())) {
                DbHandler dbHandler =
                        new DbHandler(S3Handler.getS3Handler(CommonUtil.getInstance()
                                .getContext()), null);
                dbHandler.execute(serverLog.getPath(), null);
            }
        }
    }

    /**
     * Returns a single space if formatting fails, which callers that split on "_" must handle.
     */
    private String getDate() {
        try {
            String dateString = sdf.format(new Date());
            return dateString;
        } catch (Exception e) {
            Log.e("getDate", e.getMessage());
            return " ";
        }
    }

    /**
     * Renders the stack trace into a string through a PrintWriter, and returns an empty string if
     * that fails.
     */
    private String writePrintStackTrace(Exception ex) {
        try {
            StringWriter errors = new StringWriter();
            PrintWriter pWriter = new PrintWriter(errors);
            ex.printStackTrace(pWriter);
            return errors.toString();
        } catch (Exception e) {
            Log.e("writePrintStack", ex.getMessage());
            return "";
        }
    }

}
