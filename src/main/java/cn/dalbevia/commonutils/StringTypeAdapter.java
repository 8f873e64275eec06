package cn.dalbevia.commonutils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * 用于json 和 实体转化时处理字符串值
 */
public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        writeString(out, value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        return readString(in);
    }

    /**
     * null is written as JSON null, not as an empty string.
     */
    public void writeString(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    /**
     * <p>仅保留字符串类型，所有非字符串类型都将被解析成字符串类型</p>
     * <p>黑名单机制，只有指定的所有非字符串类型会忽略，其它类型一律会被解析成字符串</p>
     * 被忽略的所有非字符串类型，都将返回null
     *
     * @param reader reader reader
     * @return 返回String   null代表忽略或者null
     * @throws IOException IOException
     */
    public String readString(JsonReader reader) throws IOException {
        String result = null;
        JsonToken token = reader.peek();

        //使用黑名单模式，除了黑名单中的类型，其它类型都做转化
        switch (token) {
            // An array or object value is skipped whole and gives null. The other tokens are not
            // consumed here and give null, so the reader stays positioned on them.
            case BEGIN_ARRAY: //开始一个数组
            case BEGIN_OBJECT:  //开始一个对象
                reader.skipValue();
                break;
            case END_ARRAY: //结束本数组
            case END_OBJECT:    //结束本对象
            case NAME:
            case END_DOCUMENT:  //结束
            default:
                break;
            case NULL:
                reader.nextNull();
                break;
            case BOOLEAN:
                result = String.valueOf(reader.nextBoolean());
                break;
            case NUMBER:
                // Whole numbers lose the ".0": 3 gives "3", while 2.5 stays "2.5". They are read
                // exactly, so a long id keeps all its digits.
                BigDecimal value = new BigDecimal(reader.nextString());
                if (value.remainder(BigDecimal.ONE).signum() == 0) {
                    result = value.toBigInteger().toString();
                } else {
                    result = String.valueOf(value.doubleValue());
                }
                break;
            // JSON strings pass through unchanged, including numeric text such as "3.0".
            case STRING:
                result = reader.nextString();
                break;
        }

        return result;
    }
}
