/*
 * Answers connectivity questions through system services. The Wi-Fi name comes from the Context
 * stored by AppContextSetup, while network availability and connection state use a Context the
 * caller passes in.
 */
package cn.dalbevia.commonutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * 当前连接的 Wi-Fi 名称，未连接返回空串
     */
    public static String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) AppContextSetup.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A missing Wi-Fi manager, missing connection info or the platform's unknown-SSID
        // placeholder all give an empty string.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        // Strips the double quotes the platform puts around UTF-8 names, and also any quote mark
        // inside the name itself.
        return info.getSSID().replace("\"", "");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
