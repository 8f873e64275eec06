/*
 * Percent-encodes text as UTF-8 form data, and turns a list of comma-separated decimal character
 * codes back into a string.
 */
package cn.dalbevia.commonutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class UrlCodec {

    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,###");

    /**
     * 对于url进行转码
     */
    public static String urlEncode(String url) {

        // Null input returns an empty string; URLEncoder uses form encoding, so a space becomes
        // '+' rather than "%20".
        String result = "";

        try {
            if (null != url) {
                result = URLEncoder.encode(url, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 将逗号分隔的字符编码转换成字符串
     *
     * @param charCodes comma-separated decimal char codes
     * @return string
     */
    public static String decodeCharCodes(String charCodes) {
        StringBuffer stringBuffer = new StringBuffer();
        // Each part must be a plain decimal integer, or parseInt throws NumberFormatException;
        // e.g. "72,105" gives "Hi".
        String[] strings = charCodes.split(",");
        for (int i = 0; i < strings.length; i++) {
            int value = Integer.parseInt(strings[i]);
            // The cast keeps only the low 16 bits, so 65601 becomes 65, 'A'.
            char ch = (char) value;
            stringBuffer.append(ch);
        }

        return stringBuffer.toString();
    }

}
