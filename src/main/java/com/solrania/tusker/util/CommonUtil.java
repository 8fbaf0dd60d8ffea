/*
 * Holds process-wide state behind a lazily created singleton, together with static helpers for
 * checking input and formatting numbers. The instance state covers selected task ids and views,
 * signature JSON keyed by order id, and online, sync and token flags, shared by every caller of
 * getInstance. Camera image files are named in the upload folder under Const.APP_DIRECTORY, then
 * moved to the download folder. Creating a file name first runs a size check that deletes stored
 * files once logs, upload and download together exceed 30 MB. setContext must be called before
 * getFileProviderUri, which passes the stored context to FileProvider.
 */
package com.solrania.tusker.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amulyakhare.textdrawable.TextDrawable;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.LoginPreference;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONObject;

public class CommonUtil {

    private static final String TAG = "CommonUtil";
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static CommonUtil commonUtil;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Replaced rather than cleared by clearSig, so a map already returned by getCustSigArrayMap
     * keeps its old entries.
     */
    private ArrayMap<String, JSONObject> custSigArrayMap = new ArrayMap<>();
    /**
     * Maps a selected task id to its order id.
     */
    private ArrayMap<Integer, String> taskSelArrayMaP = new ArrayMap<>();
    private ArrayMap<Integer, View> selTaskViewArrayMap = new ArrayMap<>();
    private Context context;
    private boolean isToken = true;
    private boolean isSyncActive = false;
    private boolean isOnline = true;

    public static CommonUtil getInstance() {

        if (commonUtil == null) {
            commonUtil = new CommonUtil();
        }
        return commonUtil;
    }

    public static boolean isEmailValid(String email) {
        Pattern pattern= Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(email).matches();
    }

    public static boolean isValidPhNo(String phnoCode) {
        Log.i("Phone No", phnoCode);
        // The plus sign is optional, followed by 10 to 25 digits, dots, spaces, parentheses or
        // hyphens: "+91 (80) 1234-5678" matches.
        String phoneNumberPattern = "^\\+?[0-9. ()-]{10,25}$"; // country code included

        Pattern pattern = Pattern.compile(phoneNumberPattern);
        return pattern.matcher(phnoCode).matches();
    }

    public static boolean isValidInt(String number, boolean nonZero) {
        try {
            // Null, blank, non-numeric or out-of-range text makes parseInt throw, which is logged
            // and gives false; with nonZero set, "0" and "-0" also give false.
            Integer intVal = Integer.parseInt(number);
            return !(nonZero && intVal == 0);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "isValidInt: " + e.toString());
        }
        return false;
    }

    /**
     * With isSorted false this adds up file sizes. With it true, it deletes files and returns how
     * much was deleted instead. The result is whole megabytes, truncated, and a subfolder's
     * megabytes are turned back into bytes, so a subfolder holding 1.5 MB adds 1 MB.
     */
    private static long getFolderSize(File dir, boolean isSorted) {
        long size = 0;
        File[] fileArray = dir.listFiles();
        if (isSorted && fileArray != null)
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
        if (fileArray != null) {
            for (File file : fileArray) {
                if (file.isFile()) {
                    if (isSorted) {
                        long fileLastMod = file.lastModified();
                        long curTime = new Date().getTime();
                        long diffSize;
                        if (file.getName().contains("ack")) {
                            // Files with "ack" in the name are deleted once an hour old; every other
                            // file is deleted without an age test.
                            diffSize = (curTime - fileLastMod) / (1000 * 60);
                            // The age is in whole minutes: a file changed 90 minutes ago is
                            // deleted and counted, while one changed 30 minutes ago is kept and
                            // not counted.
                            if (diffSize >= 60 && file.exists()) {
                                size += file.length();
                                file.delete();
                            }
                        } else {
                            if (file.exists()) {
                                size += file.length();
                                file.delete();
                            }
                        }
                        Log.e("file meta", file.getName() + " " + file.length() + " " + new Date(file.lastModified()));
                    } else
                        size += file.length();
                } else
                    size += getFolderSize(file, isSorted) * 1024 * 1024;
            }
        }
        // Integer division truncates: 3,500,000 bytes gives 3.
        return (size / (1024 * 1024));
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isSyncActive() {
        return isSyncActive;
    }

    public void setIsSyncActive(boolean isSyncActive) {
        this.isSyncActive = isSyncActive;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Uri getOutputMediaFileUri(int type, String orderId) {
        // getOutputMediaFile returns null when the folder cannot be made or the type is not an
        // image, and Uri.fromFile throws NullPointerException on null.
        return Uri.fromFile(getOutputMediaFile(type, orderId));
    }

    public Uri getFileProviderUri(int type, String orderId) {
        // The authority must match a FileProvider declared in the app manifest.
        return FileProvider.getUriForFile(context, "com.solrania.tusker.fileprovider", getOutputMediaFile(type, orderId));
    }

    public ArrayMap<Integer, String> getSelTaskMap() {
        return taskSelArrayMaP;
    }

    public void addSelTask(int taskId, String taskOrderId) {
        if (taskSelArrayMaP == null)
            taskSelArrayMaP = new ArrayMap<>();
        taskSelArrayMaP.put(taskId, taskOrderId);
    }

    public void undoSelTask(int taskId) {
        if (taskSelArrayMaP != null) {
            taskSelArrayMaP.remove(taskId);
        }
    }

    public void clearSelTask() {
        if (taskSelArrayMaP == null)
            taskSelArrayMaP = new ArrayMap<>();
        else
            taskSelArrayMaP.clear();
    }

    public void undoTaskView(int taskId) {
        if (selTaskViewArrayMap != null)
            selTaskViewArrayMap.remove(taskId);
    }

    public void selTaskView(int taskId, View selTaskView) {
        selTaskViewArrayMap.put(taskId, selTaskView);
    }

    public ArrayMap<Integer, View> getSelTaskView() {
        return selTaskViewArrayMap;
    }

    public void clearSelTaskView() {
        if (selTaskViewArrayMap == null)
            selTaskViewArrayMap = new ArrayMap<>();
        else
            selTaskViewArrayMap.clear();
    }

    public void clearSig() {
        custSigArrayMap = new ArrayMap<>();
    }

    /**
     * Returns the live map, so changes made by callers are shared.
     */
    public ArrayMap<String, JSONObject> getCustSigArrayMap() {
        return custSigArrayMap;
    }

    public void setCustSigArrayMap(String orderId, JSONObject signBitmap) {
        if (custSigArrayMap == null)
            custSigArrayMap = new ArrayMap<>();
        custSigArrayMap.put(orderId, signBitmap);
    }

    public TextDrawable getTextDrawable(String orderId, Context context) {
        // Builds a 120x120 round badge with the upper-cased text at size 40 on deep sky blue;
        // getStatusDrawable differs only in size 30 on black_76.
        return TextDrawable.builder().beginConfig().textColor(ContextCompat.getColor(context, R.color.ic_font_color))
                .useFont(Typeface.DEFAULT).fontSize(40).bold()
                .toUpperCase().width(120).height(120).endConfig()
                .buildRound(orderId, ContextCompat.getColor(context, R.color.deep_sky_blue));
    }

    public TextDrawable getStatusDrawable(String orderId, Context context) {
        return TextDrawable.builder().beginConfig().textColor(ContextCompat.getColor(context, R.color.ic_font_color))
                .useFont(Typeface.DEFAULT).fontSize(30).bold()
                .toUpperCase().width(120).height(120).endConfig()
                .buildRound(orderId, ContextCompat.getColor(context, R.color.black_76));
    }

    public String getUniqueId() {
        return java.util.UUID.randomUUID().toString();
    }

    // Logic to convert string to first letter upper case
    public String toFirstLtrUprCase(String str) {
        // Each match is whitespace followed by a lowercase ASCII letter. The loop copies the text
        // up to that letter, then the letter in upper case. For "ab cd": "A", then "b ", then "C",
        // then "d" gives "Ab Cd". An empty string throws in the substring below.
        Pattern p = Pattern.compile("\\s+[a-z]");
        Matcher m = p.matcher(str);
        int start = 1;
        StringBuilder name = new StringBuilder(str.substring(0, 1).toUpperCase());
        while (m.find()) {
            name.append(str.substring(start, m.end() - 1));
            name.append(str.substring(m.end() - 1, m.end()).toUpperCase());
            start = m.end();
        }
        name.append(str.substring(start, str.length()));
        return name.toString();
    }

    /**
     * Converts the first char to upper case.
     */
    public String toFirstLetterUprCaseAdd(String buffer) {
        // An empty string throws StringIndexOutOfBoundsException.
        return buffer.substring(0, 1).toUpperCase() + buffer.substring(1);
    }

    public void createTuskerFileDirectory() {
        // The return values of mkdirs are not checked, so a folder that cannot be made gives no
        // error here.
        File consgLogF = new File(Const.APP_DIRECTORY,"logs");
        File consgUpF = new File(Const.APP_DIRECTORY,"upload");
        File consgDLF = new File(Const.APP_DIRECTORY,"download");
        if(!consgLogF.exists()) {
            consgLogF.mkdirs();
        }
        if(!consgUpF.exists()) {
            consgUpF.mkdirs();
        }
        if(!consgDLF.exists()) {
            consgDLF.mkdirs();
        }
    }

    public void moveFileFrmUploadToDW(String filePath) {
        try {
            String fileName;
            File dwFolderName = new File(Const.APP_DIRECTORY,"download");
            // The name runs from the first "consgt", else "doc", else "ack", to the end:
            // ".../upload/consgt_1.jpg" gives "consgt_1.jpg". If none is present, indexOf gives
            // -1, substring throws, and the catch logs it.
            if (filePath.contains("consgt"))
                fileName = filePath.substring(filePath.indexOf("consgt"), filePath.length());
            else if (filePath.contains("doc"))
                fileName = filePath.substring(filePath.indexOf("doc"), filePath.length());
            else
                fileName = filePath.substring(filePath.indexOf("ack"), filePath.length());

            if (!dwFolderName.exists()) {
                dwFolderName.mkdirs();
            }
            File dwIMgName = new File(dwFolderName, fileName);
            File moveFile = new File(filePath);
            File toPathName = dwIMgName;
            // renameTo reports failure only through its return value, which is not read here, so a
            // failed move leaves the file where it was.
            moveFile.renameTo(toPathName);
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, ex);
        }
    }

    /**
     * Create a file for saving an image
     */
    private File getOutputMediaFile(int type, String orderId) {
        // Create a media file name
        UUID randnum = UUID.randomUUID();
        File mediaStorageDir = new File(Const.APP_DIRECTORY,"upload");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

         if (type == MEDIA_TYPE_IMAGE) {
            // The name has the form orderId_IMG_uuid.jpg; the file itself is not created here.
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + orderId
                    + "_IMG_" + randnum + ".jpg");
            // Runs before the image is written, so the new file is not part of the total.
            checkTuskerSpaceSize();
            return mediaFile;
        } else {
            return null;
        }
    }

    public File isImgAvailable(String fileName) {
        File upLoadPath = new File(Const.APP_DIRECTORY,"upload");
        File dwPath = new File(Const.APP_DIRECTORY,"download");
        // Returns null at once only when both folders are missing; upload is searched first, so it
        // wins when both hold the name.
        if (!upLoadPath.exists() && !dwPath.exists()) {
            return null;
        } else {
            File upImgName = new File(upLoadPath + File.separator + fileName);
            File dwImgName = new File(dwPath + File.separator + fileName);
            if (upImgName.exists()) {
                return upImgName;
            } else if (dwImgName.exists()) {
                return dwImgName;
            } else
                return null;
        }
    }

    public File getDwFolderPath(String fileName) {
        File dwPath = new File(Const.APP_DIRECTORY,"download");
        if (!dwPath.exists()) {
            // If mkdirs fails, all three folders are tried again. The path is returned either way,
            // so its folder may not exist.
            if (!dwPath.mkdirs()) {
                // If not available then we are creating the folders required to store the images
                createTuskerFileDirectory();
            }
        }
        return new File(dwPath + File.separator + fileName);
    }

    private void checkTuskerSpaceSize() {
        try {
            File dwPath = new File(Const.APP_DIRECTORY,"download");
            if (!dwPath.exists()) {
                dwPath.mkdirs();
            }
            File upPath = new File(Const.APP_DIRECTORY,"upload");
            File logsPath = new File(Const.APP_DIRECTORY, "logs");
            long dwsize = getFolderSize(dwPath, false);
            long upSize = getFolderSize(upPath, false);
            long logSize = getFolderSize(logsPath, false);
            long totSize = dwsize + upSize + logSize;
            // Over 30 MB in total: clean downloads first, then logs if still over
            if (totSize > 30) {
                // A sorting pass deletes every download file, except "ack" files under an hour
                // old, and returns the megabytes freed. For download 25, upload 4 and logs 3, the
                // total of 32 drops to 7 and logs are kept. The upload folder is never cleaned.
                totSize -= getFolderSize(dwPath, true);
                if (totSize > 30)
                    getFolderSize(logsPath, true);
            }
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, ex);
        }
    }

    public boolean isToken() {
        return isToken;
    }

    public void setIsToken(boolean isToken) {
        this.isToken = isToken;
    }

    public String getRoundOffFromDouble(double val) {
        // Keeps at most one decimal and drops trailing zeros: 12.0 gives "12" and 12.34 gives
        // "12.3".
        DecimalFormat df = new DecimalFormat("###.#");
        return df.format(val);
    }

    public static String twoDigitRoundOff(double val) {
        // Keeps at most two decimals: 3.5 gives "3.5" and 3.456 gives "3.46".
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(val);
    }

    public static String twoDigitPlain(double val) {
        // Rounded to cents and written without grouping or exponent: 2990.0 gives "2990.0" and
        // 0.1 + 0.2 gives "0.3".
        return BigDecimal.valueOf(Math.round(val * 100) / 100.0).toPlainString();
    }

    public static String twoDigitDecimal(double val) {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        // Rounds half up to cents before formatting, so 1234.5 gives "1,234.50". %9s then
        // left-pads it to " 1,234.50"; longer results are not cut.
        double inRupees = Math.round(val * 100d);
        inRupees = inRupees/100;
        return String.format("%9s", df.format(inRupees));
    }

    public static String getMobileCountryCode(String cPhone) {
        // Falls back to "+91" for empty text, fewer than 4 characters, or no hyphen. Otherwise it
        // returns the part before the first hyphen: "+44-2071234567" gives "+44", while "-1234"
        // gives an empty string.
        if(TextUtils.isEmpty(cPhone) || cPhone.length() < 4 || !cPhone.contains("-"))
            return "+91";
        else {
            return cPhone.split("-")[0];
        }
    }

    public static boolean isFranchise(Context context) {
        // A user counts as a franchise when the stored "franchiseeId" is not empty.
        String franchiseId = LoginPreference.getInstance(context).getStringValue("franchiseeId");
        return !TextUtils.isEmpty(franchiseId);
    }

    public static <T> ArrayList<T[]> splitArray(T[] array, int max) {
        ArrayList<T[]> result = new ArrayList<>();
        if(array == null || array.length == 0) {
            return result;
        }
        int offset = 0;
        while (offset < array.length) {
            // Each chunk holds max elements and the last holds the rest: 7 elements with max 3
            // gives sizes 3, 3 and 1. max must be positive; with zero or less each chunk is empty
            // and offset never advances.
            T[] stuff = Arrays.copyOfRange(array, offset, offset+Math.min(max, array.length - offset));
            result.add(stuff);
            offset += stuff.length;
        }
        return result;
    }
}
