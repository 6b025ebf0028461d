/*
 * Static Android helpers: the device serial, debug logging, looking up installed apps, network and
 * screen-size checks, and short toasts. The class also provides a shared date format and a private
 * folder under the temp directory. The class's static initializer creates that folder, so using
 * any member of the class makes sure the folder exists before callers write into it. No state is
 * shared between calls except these two static fields.
 */
package com.qi.wyt.wechatvideo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;

public final class SystemUtils {
    private static final String TAG = "WeChatVideo";

    /**
     * The folder the app keeps its own files in (QR image, bound-user list, avatars). On Android
     * java.io.tmpdir is the app's cache folder.
     */
    public static final String hiddenDir = new File(System.getProperty("java.io.tmpdir"), ".wechatvideo").getPath();

    /**
     * The pattern uses a 24-hour clock with seconds, and formats in the device's default time
     * zone.
     */
    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // This runs once when the class loads. mkdirs also creates missing parents, does nothing
        // when the folder is already there, and its result is ignored.
        new File(hiddenDir).mkdirs();
    }

    /** This device's serial, the sn every request sends. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        // Build.getSerial throws SecurityException when the app lacks the phone-state permission,
        // and the catch then falls back to the deprecated Build.SERIAL field.
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static ApplicationInfo getAppInfoOrNull(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra metadata. An unknown or uninstalled package gives null
            // instead of an exception.
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // covers airplane mode. isConnected leaves out a network that is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isTablet(Context context) {
        // screenLayout packs several fields, and the mask keeps only the size bits. The sizes rise
        // small 1, normal 2, large 3, xlarge 4, so an xlarge screen gives 4 >= 3 and counts as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
