/*
 * Gathers UI and app-state helpers: slide animations, a simple alert dialog, showing and hiding
 * the keyboard, styled text spans, a Play services check, a foreground check and process exit.
 * Several boolean flags are read and written through ConfigPreference under fixed string keys, so
 * each getter only sees what the setter using the same key stored. Static helpers need just a
 * Context or View. Instance helpers are reached through the lazily created singleton returned by
 * getInstance.
 */
package com.solrania.tusker.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrania.tusker.R;
import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.view.PhoneCallListener;

import java.util.List;

public class DisplayUtil {

    private static final String TAG = "DisplayUtil";

    /**
     * Lazily created by getInstance; every later call returns this same object.
     */
    private static DisplayUtil scrUtil;

    private String token;

    public static DisplayUtil getInstance() {
        if (scrUtil == null) {
            scrUtil = new DisplayUtil();
        }
        return scrUtil;
    }

    /**
     * Loads R.anim.slide_down and plays it on the view. Clearing the view's current animation
     * first replaces any slide still running instead of stacking on it. A null view is skipped
     * without error.
     */
    public static void slideDown(Context context, View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        if (animation != null) {
            animation.reset();
            if (view != null) {
                view.clearAnimation();
                view.startAnimation(animation);
            }
        }
    }

    public static void slideUp(Context contxt, View view) {
        Animation animation = AnimationUtils.loadAnimation(contxt, R.anim.slide_up);
        if (animation != null) {
            animation.reset();
            if (view != null) {
                view.clearAnimation();
                view.startAnimation(animation);
            }
        }
    }

    /**
     * Shows a dialog with one "ok" button whose callback does nothing. Any failure while building
     * or showing it, for example from a Context that cannot host a dialog, is logged through
     * Logger rather than thrown. isCancel does not affect the dialog.
     */
    public static void showAlert(String title, String msg, boolean isCancel, Context context) {
        try {
            new MaterialDialog.Builder(context).title(title)
                    .content(msg).positiveText("ok")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                        }
                    }).show();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    /**
     * Each call creates a new PhoneCallListener and registers it for call-state changes only.
     * Calling twice registers two listeners.
     */
    public static void registerTelPhonyListener(Context context) {
        PhoneCallListener phoneListener = new PhoneCallListener(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Hides the keyboard using the view's application window token with HIDE_NOT_ALWAYS. A null
     * view or context returns at once, and any exception from the system service is swallowed.
     */
    public static void hideSoftKeyBoardOnTabClicked(View v, Context context) {
        if (v == null || context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Focus is requested before showSoftInput because the keyboard attaches to the focused view.
     * Exceptions, including a null view or context, are swallowed.
     */
    public void showSoftKeyBoard(View v, Context context) {
        try {
            v.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the negation of the stored flag, so it reports true until
     * setFstTimeAppLoadStatus(context, true) has saved true under the same key.
     */
    public boolean isFstTimeAppLoading(Context context) {
        return !ConfigPreference.getInstance().getBoolValue(context, "fstAppLoading");
    }

    public void setFstTimeAppLoadStatus(Context context, boolean val) {
        ConfigPreference.getInstance().saveBoolValue(context, "fstAppLoading", val);
    }

    public void setAlarmEnable(Context context, boolean val) {
        ConfigPreference.getInstance().saveBoolValue(context, "alarmEnable", val);
    }

    public boolean isAlarmEnable(Context context) {
        return ConfigPreference.getInstance().getBoolValue(context, "alarmEnable");
    }

    /**
     * Reads the "currentlyTracking" key, which no method in this class writes.
     */
    public boolean isTrackingFeatureEnable(Context context) {
        return ConfigPreference.getInstance().getBoolValue(context, "currentlyTracking");
    }

    public void setGpsStatus(Context context, boolean val) {
        ConfigPreference.getInstance().saveBoolValue(context, "gpsStatus", val);
    }

    public boolean isGpsStatusEnable(Context context) {
        return ConfigPreference.getInstance().getBoolValue(context, "gpsStatus");
    }


    /**
     * isTokenInvalid reads the "tokenInValid" key, and setTokenValid below writes false to that
     * same key, which makes this return false afterwards.
     */
    public boolean isTokenInvalid(Context context) {
        boolean isTokInvalid = ConfigPreference.getInstance().getBoolValue(context, "tokenInValid");
        return isTokInvalid;
    }

    public void setTokenValid(Context context) {
        ConfigPreference.getInstance().saveBoolValue(context, "tokenInValid", false);
    }

    /**
     * Any result other than ConnectionResult.SUCCESS shows a long toast, logs an error and returns
     * false.
     */
    public boolean checkIfGooglePlayEnabled(Context context) {
        int resp =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resp != ConnectionResult.SUCCESS) {
            Toast.makeText(context, R.string.google_play_services_unavailable,
                    Toast.LENGTH_LONG).show();
            Logger.getInstance().error(TAG, "CheckIfGooglePlayEnabled-> google_play_services_unavailable");
            return false;
        }
        return true;
    }

    /**
     * Kills the current process, with System.exit as a second step to end the JVM.
     */
    public void quit() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public boolean isAppIsInBackground(Context context) {
        // Starts as true, so a failure anywhere below, such as a null list from the system,
        // reports the app as in the background.
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // On SDK 21 and above, the app counts as foreground when any running process with
            // IMPORTANCE_FOREGROUND lists this package in its pkgList.
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> processes =
                        (List<ActivityManager.RunningAppProcessInfo>) am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                // On older SDKs, only the single top task is fetched, and the app is foreground
                // when that task's top activity belongs to this package.
                List<ActivityManager.RunningTaskInfo> taskInfo =
                        (List<ActivityManager.RunningTaskInfo>) am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        } catch (Exception e) {
        }

        return isInBackground;
    }


    /**
     * Relative size and/or colored span for the text within startIndex and endIndex
     */
    public static SpannableString getSpannableString(String fullStr, int startIndex, int endIndex,
                                                     Float size, Integer color) {
        // Size and colour are each applied only when non-null, over the same [startIndex,
        // endIndex) range with flags 0. Example: ("Total 25", 6, 8, 1.5f, null) enlarges only
        // "25".
        SpannableString spannableCntString = new SpannableString(fullStr);
        if (size != null) {
            spannableCntString.setSpan(new RelativeSizeSpan(size), startIndex, endIndex,
                    0);
        }
        if (color != null) {
            spannableCntString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                    0);
        }

        return spannableCntString;
    }

    /**
     * The relative size is applied to both ranges, but the colour is applied only to the first
     * range.
     */
    public static SpannableString getSpannableString(String fullStr, int startIndex1, int endIndex1,
                                                     int startIndex2, int endIndex2, float relSize, Integer color) {
        SpannableString spannableCntString = new SpannableString(fullStr);
        spannableCntString.setSpan(new RelativeSizeSpan(relSize), startIndex1, endIndex1,
                0);
        spannableCntString.setSpan(new RelativeSizeSpan(relSize), startIndex2, endIndex2,
                0);
        if (color != null) {
            spannableCntString.setSpan(new ForegroundColorSpan(color), startIndex1, endIndex1,
                    0);
        }
        return spannableCntString;
    }

    /**
     * Colours [startIndex, endIndex). The colour is unboxed for ForegroundColorSpan, so it must
     * not be null.
     */
    public static SpannableString getSpannableStringColor(String fullStr, int startIndex,
                                                          int endIndex, Integer color) {
        SpannableString spannableCntString = new SpannableString(fullStr);
        spannableCntString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                0);
        return spannableCntString;
    }


    /**
     * Bolds from the character after the last "m" up to, but not including, the final character.
     * Example: "5 km 300m x" has its last "m" at index 8, so the span is [9, 10) and covers only
     * the space. With no "m", lastIndexOf gives -1 and bolding starts at index 0.
     */
    public static SpannableStringBuilder getPartialBoldColor(String fullStr) {
        SpannableStringBuilder boldColor = new SpannableStringBuilder(fullStr);
        boldColor.setSpan(new StyleSpan(
                        android.graphics.Typeface.BOLD),
                fullStr.lastIndexOf("m") + 1,
                (fullStr.length() - 1),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return boldColor;
    }


}
