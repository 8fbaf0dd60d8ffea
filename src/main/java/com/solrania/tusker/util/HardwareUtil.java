/*
 * Checks for a camera, requests the camera and fine-location runtime permissions, and launches the
 * camera to save a photo to a given Uri. grantCamera asks with request code 101, and
 * onRequestPermissionsResult must be called with the result: a grant starts captureImage, while a
 * denial or empty result quits the process. Below Android M both grant methods return true without
 * asking.
 */
package com.solrania.tusker.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solrania.tusker.MyApplication;

public class HardwareUtil {
    private static final String TAG = "HardwareUtil";

    public static boolean isDeviceSupportCamera(Context context) {
        if (context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when a request was just shown, so the caller must wait for the 101 result. An
     * exception is logged and falls through to returning true.
     */
    public static boolean grantCamera(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                int permissionCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                        Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                            101);
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }

        }
        return true;
    }

    public static void onRequestPermissionsResult(Fragment fragment, Uri uri, int requestCode,
                                                  @NonNull String permissions[],
                                                  @NonNull int[] grantResults) {
        // Results with any other request code are ignored, including the location request's code
        // 100.
        if (requestCode == 101) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HardwareUtil.captureImage(fragment, uri);
            } else {
                DisplayUtil.getInstance().quit();
            }
        }
    }

    /**
     * The photo is written to the given Uri, and the result returns to the fragment with request
     * code 1.
     */
    public static void captureImage(Fragment fragment, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // On Lollipop and below, the Uri is also attached as ClipData together with read and write
        // grant flags, so the camera app gets access to write the output.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Uses MyApplication's current activity to check and request the permission with request code
     * 100. If there is no current activity, or an exception is logged, it returns true without
     * asking.
     */
    public static boolean grantLocation() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                if (MyApplication.getInstance().getCurrActivity() != null) {
                    int permissionCheck = ContextCompat.checkSelfPermission(MyApplication.getInstance().getCurrActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MyApplication.getInstance().getCurrActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                100);
                        return false;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, e);
            }

        }
        return true;
    }


}
