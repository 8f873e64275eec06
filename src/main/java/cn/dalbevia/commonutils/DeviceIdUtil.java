/*
 * Builds a device identifier string and finds the current process name. getDeviceId tries sources
 * in a fixed order and returns the first non-empty one, prefixed with "d" and a tag naming the
 * source. The order is: the value from NetworkUtil.getWifiSsid when a location permission is
 * granted; then the IMEI or device ID, then the SIM serial, when phone-state permission is
 * granted; then Build.SERIAL or the Android ID; last a random UUID. An exception in any of these
 * steps falls back to the Android ID.
 */
package cn.dalbevia.commonutils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtil {

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        StringBuilder deviceIdBuilder = new StringBuilder();
        deviceIdBuilder.append("d");

        try {
            //wifi ssid
            String wifiSSID = "";
            // Either fine or coarse location permission is enough to try the SSID; e.g. SSID
            // "home" gives "dwifihome".
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                wifiSSID = NetworkUtil.getWifiSsid();
                if (!TextUtils.isEmpty(wifiSSID)) {
                    deviceIdBuilder.append("wifi").append(wifiSSID);
                    return deviceIdBuilder.toString();
                }
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                //imei or device id
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String imei = "";
                    // Android 8.0 (API 26) and later read getImei; earlier versions use
                    // getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tm.getImei();
                    } else {
                        imei = tm.getDeviceId();
                    }
                    if (!TextUtils.isEmpty(imei)) {
                        deviceIdBuilder.append("imei").append(imei);
                        return deviceIdBuilder.toString();
                    }
                }

                //sim serial number
                if (tm != null) {
                    String simSerialNumber = tm.getSimSerialNumber();
                    if (!TextUtils.isEmpty(simSerialNumber)) {
                        deviceIdBuilder.append("sn").append(simSerialNumber);
                        return deviceIdBuilder.toString();
                    }
                }
            }

            // A serial of "unknown" is treated like an empty one, and the Android ID is used
            // instead.
            String serial = Build.SERIAL;
            if (TextUtils.equals(serial, "unknown") || TextUtils.isEmpty(serial)) {
                //android id
                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            // A UUID is fresh on each call, so when neither serial nor Android ID is available the
            // result differs from call to call.
            if (!TextUtils.isEmpty(serial)) {
                deviceIdBuilder.append("id").append(serial);
                return deviceIdBuilder.toString();
            } else {
                //uuid
                deviceIdBuilder.append("id").append(UUID.randomUUID().toString());
                return deviceIdBuilder.toString();
            }

        } catch (Exception e) {
            // Whatever step threw, the result becomes "did" followed by the Android ID.
            e.printStackTrace();
            //android id
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceIdBuilder.append("id").append(androidId);
            return deviceIdBuilder.toString();
        }

    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process by pid among the app's running processes; returns null when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses()) {
            if (pi.pid == pid) {
                return pi.processName;
            }
        }
        return null;
    }
}
