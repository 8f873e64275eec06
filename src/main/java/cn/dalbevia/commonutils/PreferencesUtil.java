/*
 * Reads, writes and clears string values in a private SharedPreferences file, whose name is passed
 * on each call. Writes and clears go through apply, so they are queued for asynchronous disk
 * writes while reads in the same process see them at once. A null context makes each method return
 * the default or do nothing.
 */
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

        if (null == context) {
            return defaultValue;
        }

        SharedPreferences preferences = context.getSharedPreferences(file,
                Context.MODE_PRIVATE);

        if (null == preferences) {
            return defaultValue;
        }

        // An exception, such as a ClassCastException when the key holds a non-string value, is
        // printed and the default is returned.
        try {
            return preferences.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 使用异步apply进行存储，值为null时删除该key
     */
    public static void putString(Context context, String file, String key,
                                  String value) {

        if (null == context) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                file, Context.MODE_PRIVATE);

        try {
            // A null value removes the key, so a later getString returns the caller's default.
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
     * @param file      sp文件名
     */
    public static void clear(Context context, String file) {
        if (null == context) {
            return;
        }
        // Removes every key in that file, not only those written through this class.
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}
