/*
 * Lazily creates one shared Gson instance on the first call and returns it afterwards. The
 * instance has HTML escaping off, reads and writes strings through StringTypeAdapter and carries
 * Dates as numbers. The null check is repeated inside the lock on the class, so concurrent first
 * calls build only one instance. DateSerializer writes a Date as its epoch milliseconds and
 * DateDeserializer reads that number back.
 */
package cn.dalbevia.commonutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonHolder {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonHolder.class) {
                if (gson == null) {
                    // With HTML escaping disabled, characters such as '<' and '=' are written as
                    // they are instead of as unicode escapes.
                    gson = new GsonBuilder()
                            //html转义（关闭，以免＜等html标签字符的生成）
                            .disableHtmlEscaping()
                            .registerTypeAdapter(String.class, new StringTypeAdapter())
                            .registerTypeAdapter(Date.class, new DateSerializer())
                            .registerTypeAdapter(Date.class, new DateDeserializer())
                            .create();
                }
            }
        }
        return gson;
    }

    private static class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // E.g. a Date 1000 ms after the epoch is written as the JSON number 1000.
            return new JsonPrimitive(src.getTime());
        }
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) {
            // Reads the element as a long, so a JSON date must be a number of milliseconds; a
            // non-numeric string makes getAsLong throw.
            return new Date(json.getAsLong());
        }
    }

}
