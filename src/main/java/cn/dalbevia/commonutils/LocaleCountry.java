/*
 * Returns the country code of the default locale, which is empty when none is set.
 */
package cn.dalbevia.commonutils;

import java.util.Locale;

public class LocaleCountry {

    /**
     * 获取系统地区
     *
     * @return 返回符合 iso3166-1-alpha-2 国家代码标准的国家代码
     */
    public static String getCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }
}
