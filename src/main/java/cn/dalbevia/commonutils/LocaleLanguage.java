/*
 * Returns the language code of the default locale, such as "en" or "zh".
 */
package cn.dalbevia.commonutils;

import java.util.Locale;

public class LocaleLanguage {

    /**
     * 获取当前语言
     *
     * @return 返回符合iso639-1标准的语言code，例如：en zh 等
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }
}
