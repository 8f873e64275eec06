/*
 * Base callback for ApiClient requests that turns the HTTP body into the type named as the
 * subclass's type argument. parseNetworkResponse reads the body as text, keeps it in rawResponse,
 * and returns it directly for String or maps it with the shared Gson otherwise. onSuccess and
 * onError do nothing unless a subclass overrides them.
 */
package cn.dalbevia.marsroom.server;

import android.support.annotation.CallSuper;

import cn.dalbevia.commonutils.GsonHolder;
import cn.dalbevia.okhttputils.callback.Callback;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Response;

public abstract class JsonCallback<T> extends Callback<T> {

    private String rawResponse;

    @SuppressWarnings("unchecked")
    @CallSuper
    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        rawResponse = response.body().string();
        try {
            // the response type is taken from the subclass's type argument
            Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            if (type == String.class) {
                return (T) rawResponse;
            } else {
                return GsonHolder.getGson().fromJson(rawResponse, type);
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and passed on, so the caller's onError runs.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onSuccess(T response, int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

}
