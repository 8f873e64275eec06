package cn.dalbevia.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on the worker thread; onSuccess and onError run on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onSuccess(T response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
