/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back. It uses two
 * lookup tables that the static block fills once, when the class loads. encode walks the input in
 * 3-byte groups, each giving four characters, then pads a final 1- or 2-byte tail. decode compacts
 * whitespace out of the char array in place with stripWhitespace and requires the remaining length
 * to be a multiple of 4. It then decodes every group but the last in a loop, and handles the last
 * group on its own so it may carry padding. Both return null for null input, and decode also
 * returns null for malformed text.
 */
package cn.dalbevia.commonutils;

public class Base64Codec {

    private static char PAD = '=';
    // Base64 解码表
    private static byte[] DECODE_TABLE = new byte[128];
    // Base64 编码表
    private static char[] ENCODE_TABLE = new char[64];

    // 初始化编解码表
    static {
        // 初始化解码表
        for (int i = 0; i < 128; i++) {
            // Every code starts as -1, so any character outside the alphabet, '=' among them, is
            // rejected by isBase64Char.
            DECODE_TABLE[i] = -1;
        }
        // Letters A-Z map to 0-25, a-z to 26-51 and digits to 52-61; e.g. 'c' gives 2 + 26 = 28.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // 初始化编码表
        for (int i = 0; i <= 25; i++) {
            // Inverse of the decode table: index 0-25 gives 'A'-'Z', 26-51 gives 'a'-'z', 52-61
            // gives '0'-'9', then come '+' and '/'.
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';

    }

    /**
     * @param c 需要判断的字符
     * @return 字符是否为 '='
     */
    private static boolean isPadding(char c) {
        return c == PAD;
    }

    /**
     * @param c 需要判断的字符
     * @return 字符是否为 Base64 字符
     */
    private static boolean isBase64Char(char c) {
        // The c < 128 check keeps the table lookup in bounds for non-ASCII characters.
        return (c < 128 && DECODE_TABLE[c] != -1);
    }

    /**
     * 将二进制数据编码为 Base64 串
     *
     * @param data 需要编码的数据
     * @return 编码后的 Base64 串
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Works in bits: every 24 bits (3 bytes) become four 6-bit characters, and len % 24 tells
        // whether 0, 1 or 2 bytes are left over.
        int len = data.length * 8;
        if (len == 0) {
            return "";
        }
        int fullGroups = len / 24;
        // Rounds the group count up, so e.g. 4 bytes (32 bits) give 1 full group plus a partial
        // one, hence 8 output characters.
        char[] out = new char[(len % 24 != 0 ? fullGroups + 1 : fullGroups) * 4];
        int i = 0, index = 0, quad = 0;

        for (; i < fullGroups; i++) {
            byte first = data[index++];
            byte second = data[index++];
            byte third = data[index++];
            // Example 'Man' (77, 97, 110): 77 >> 2 = 19 gives 'T'; (97 >> 4) | ((77 & 3) << 4) =
            // 22 gives 'W'; (110 >> 6) | ((97 & 15) << 2) = 5 gives 'F'; 110 & 63 = 46 gives 'u',
            // so the output is "TWFu".
            byte b1 = (byte) (third & 0x3f);
            byte b2 = (byte) (second & 0x0f);
            byte b3 = (byte) (first & 0x03);
            // 负数右移后需清除符号扩展出的高位
            byte d1 = (byte) ((first & 0x80) == 0 ? first >> 2 : first >> 2 ^ 0xc0);
            // For a negative byte the shift sign-extends, and the XOR clears those bits before the
            // byte cast; e.g. 0x80 >> 4 ends as 8, not -8.
            byte d2 = (byte) ((second & 0x80) == 0 ? second >> 4 : second >> 4 ^ 0xf0);
            byte d3 = (byte) ((third & 0x80) == 0 ? third >> 6 : third >> 6 ^ 0xfc);

            out[quad++] = ENCODE_TABLE[d1];
            out[quad++] = ENCODE_TABLE[d2 | (b3 << 4)];
            out[quad++] = ENCODE_TABLE[d3 | (b2 << 2)];
            out[quad++] = ENCODE_TABLE[b1];
        }

        // One byte left: its 8 bits fill one character and 2 bits of a second, and two '='
        // complete the group; e.g. 'M' gives "TQ==".
        if (len % 24 == 8) {
            byte first = data[index++];
            byte b3 = (byte) (first & 0x03);
            byte d1 = (byte) ((first & 0x80) == 0 ? first >> 2 : first >> 2 ^ 0xc0);

            out[quad++] = ENCODE_TABLE[d1];
            out[quad++] = ENCODE_TABLE[b3 << 4];
            out[quad++] = PAD;
            out[quad++] = PAD;

        } else if (len % 24 == 16) {
            // Two bytes left: their 16 bits fill two characters and 4 bits of a third, followed by
            // one '='.
            byte first = data[index++];
            byte second = data[index++];
            byte b2 = (byte) (second & 0x0f);
            byte b3 = (byte) (first & 0x03);
            byte d1 = (byte) ((first & 0x80) == 0 ? first >> 2 : first >> 2 ^ 0xc0);
            byte d2 = (byte) ((second & 0x80) == 0 ? second >> 4 : second >> 4 ^ 0xf0);

            out[quad++] = ENCODE_TABLE[d1];
            out[quad++] = ENCODE_TABLE[d2 | (b3 << 4)];
            out[quad++] = ENCODE_TABLE[b2 << 2];
            out[quad++] = PAD;
        }
        return new String(out);
    }


    /**
     * 将 BASE64 字符串解码为二进制数据
     *
     * @param base64 需要解码的 base64 字符串
     * @return 解码后的二进制数据
     */
    public static byte[] decode(String base64) {
        if (base64 == null) {
            return null;
        }
        char[] charArray = base64.toCharArray();
        // stripWhitespace overwrites the front of charArray in place, and only its first
        // validCharCount chars are read below, so spaces, tabs and line breaks anywhere are
        // ignored.
        int validCharCount = stripWhitespace(charArray);
        if (validCharCount % 4 != 0) {
            return null;
        }
        int countIdx = validCharCount / 4;
        // Empty or all-whitespace input gives an empty array, not null.
        if (countIdx == 0) {
            return new byte[0];
        }
        // Sized as if every group were full; the array is trimmed below when the last group has
        // padding.
        byte[] array = new byte[countIdx * 3];

        int i = 0;
        int index = 0;
        int quad = 0;
        // Every group but the last must hold four alphabet characters; a '=' here fails
        // isBase64Char and makes the result null.
        for (; i < (countIdx - 1); i++) {
            char b1 = charArray[index++];
            if (!isBase64Char(b1)) {
                return null;
            }
            char b2 = charArray[index++];
            if (!isBase64Char(b2)) {
                return null;
            }
            char b3 = charArray[index++];
            if (!isBase64Char(b3)) {
                return null;
            }
            char b4 = charArray[index++];
            if (!isBase64Char(b4)) {
                return null;
            }
            int value1 = DECODE_TABLE[b1];
            int value2 = DECODE_TABLE[b2];
            int value3 = DECODE_TABLE[b3];
            int value4 = DECODE_TABLE[b4];
            // Regroups 4 x 6 bits into 3 bytes; the byte casts drop any bits shifted above 8.
            array[quad++] = (byte) ((value1 << 2) | (value2 >> 4));
            array[quad++] = (byte) (((value2 & 0xf) << 4) | ((value3 >> 2) & 0xf));
            array[quad++] = (byte) ((value3 << 6) | value4);
        }
        char b1 = charArray[index++];
        if (!isBase64Char(b1)) {
            return null;
        }
        char b2 = charArray[index++];
        if (!isBase64Char(b2)) {
            return null;
        }
        int value1 = DECODE_TABLE[b1];
        int value2 = DECODE_TABLE[b2];
        char c3 = charArray[index++];
        char c4 = charArray[index++];

        // In the last group, "xx==" yields one byte, "xxx=" yields two and four alphabet
        // characters yield three; any other mix gives null.
        if (!isBase64Char(c3) || !isBase64Char(c4)) {
            if (isPadding(c3) && isPadding(c4)) {
                // Bits of the second character that fall beyond the single output byte must be
                // zero; e.g. "TQ==" has value2 16, whose low bits are 0, and decodes to (19 << 2)
                // | 1 = 77, 'M'.
                if ((value2 & 0xf) != 0) {
                    return null; // invalid padding
                }
                // quad equals i * 3 here, the count of bytes from the full groups, so tmp[quad] is
                // the first byte after them.
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(array, 0, tmp, 0, i * 3);
                tmp[quad] = (byte) ((value1 << 2) | (value2 >> 4));
                return tmp;
            } else if (isBase64Char(c3) && isPadding(c4)) {
                int value3 = DECODE_TABLE[c3];
                // Likewise, with one '=', the low 2 bits of the third character must be zero.
                if ((value3 & 0x3) != 0) {
                    return null;
                }
                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(array, 0, tmp, 0, i * 3);
                tmp[quad] = (byte) ((value1 << 2) | (value2 >> 4));
                tmp[quad + 1] = (byte) (((value3 >> 2) & 0xf) | ((value2 & 0xf) << 4));
                return tmp;
            } else {
                return null;
            }
        } else {
            int value3 = DECODE_TABLE[c3];
            int value4 = DECODE_TABLE[c4];
            array[quad++] = (byte) ((value1 << 2) | (value2 >> 4));
            array[quad++] = (byte) (((value2 & 0xf) << 4) | ((value3 >> 2) & 0xf));
            array[quad++] = (byte) ((value3 << 6) | value4);
        }
        return array;
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * 去掉数组中的空白字符
     *
     * @param array 需要去除空白字符的数组
     * @return 去除空白字符后的数组的有效长度
     */
    private static int stripWhitespace(char[] array) {
        if (array == null) {
            return 0;
        }
        int size = array.length;
        int nonWhiteCharCount = 0;
        // Compacts in place: nonWhiteCharCount never passes i, so each kept char moves to an index
        // already read; chars past the returned count are leftovers.
        for (int i = 0; i < size; i++) {
            if (!isWhitespace(array[i])) {
                array[nonWhiteCharCount++] = array[i];
            }
        }
        return nonWhiteCharCount;
    }
}
