package cn.dalbevia.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

    private static final String TAG = "k";

    private static boolean isInitialized = false;

    /**
     * 获取值，没有返回默认值
     */
    public static String getString(Context context, String file, String key,
                                   String defaultValue) {

        // A null context yields defaultValue.
        if (null == context) {
            return defaultValue;
        }

        SharedPreferences perferences = context.getSharedPreferences(file,
                Context.MODE_PRIVATE);

        if (null == perferences) {
            return defaultValue;
        }

        // Any failure while reading, such as the key holding a non-String value, returns
        // defaultValue.
        try {
            return perferences.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 使用异步apply进行存储，值为null时删除该key
     */
    public static void putString2(Context context, String file, String key,
                                  String value) {

        if (null == context) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                file, Context.MODE_PRIVATE);

        try {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // no result is reported. A null value removes the key.
            if (value == null) {
                sharedPreferences.edit().remove(key).apply();
            } else {
                sharedPreferences.edit().putString(key, value).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清除sp数据
     *
     * @param context   context
     * @param cfgPrefix sp文件名
     */
    public static void clear(Context context, String cfgPrefix) {
        if (null == context) {
            return;
        }
        // Mode 0 equals MODE_PRIVATE, so this is the same file the other methods open for that
        // name.
        SharedPreferences.Editor editor = context.getSharedPreferences(cfgPrefix, 0).edit();
        editor.clear();
        editor.apply();
    }
}
