/*
 * Uploads local files to one OSS bucket through a client shared by the single enum constant.
 * initOss builds that client with timeouts, a retry limit and STS credentials. It must run before
 * any upload, since both upload paths call mOss without a null check. asyncPutImage sends one
 * file; asycPutImage sends several in array order by starting each upload from the previous one's
 * completion callback. Results go to OssCallback, and onFailure gets null for input errors.
 */
package cn.dalbevia.marsroom.server.oss;

import android.content.Context;

import cn.dalbevia.commonutils.Logger;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

public enum OssService {
    INSTANCE;

    private static final String TAG = "Mars_oss";

    private static final String STS_SERVER_URL = "https://app.sts-server.example/AppTokenServer";
    private static final String END_POINT = "https://oss-cn-beijing.aliyuncs.com";
    /**
     * Public constant; every request built here puts into this bucket.
     */
    public static final String BUCKET_NAME = "marsspace";


    /**
     * oss 客户端对象
     */
    private OSS mOss;


    /**
     * Each call replaces mOss with a new client; the Context goes straight to the OSSClient
     * constructor.
     */
    public void initOss(Context context) {

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        // With 2 retries, a failing request can be attempted up to 3 times.
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // Temporary credentials are fetched from this STS server instead of a key stored in the
        // app.
        // The marsroom.sts.url and marsroom.oss.endpoint system properties point runs and tests
        // at another server.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(System.getProperty("marsroom.sts.url", STS_SERVER_URL));

        // Both system properties are read during this call, so they take effect only if set before
        // initOss runs.
        mOss = new OSSClient(context, System.getProperty("marsroom.oss.endpoint", END_POINT), credentialProvider, conf);

    }

    /**
     * Null or unequal-length arrays fail on the caller's thread with onFailure(null) and nothing
     * is uploaded; for example, 2 keys with 3 paths stop here. Equal empty arrays go straight to
     * onSuccess with nothing sent.
     */
    public void asycPutImage(String[] objectKeys, String[] filePaths, final OssCallback callback){
        if (objectKeys == null  || filePaths == null){
            if (callback != null){
                callback.onFailure(null);
            }
            return;
        }
        if (objectKeys.length != filePaths.length){
            if (callback != null){
                callback.onFailure(null);
            }
            return;
        }
        recursionPutImage(objectKeys, filePaths, 0, callback);
    }


    // 依次上传，每个文件成功后再上传下一个
    private void recursionPutImage(final String[] objectKeys, final String[] filePaths, final int index, final OssCallback callback){
        // An index past the end means every earlier upload succeeded, so success is reported here
        // once.
        if (index >= objectKeys.length){
            if (callback != null){
                callback.onSuccess();
            }
            return;
        }

        String objectKey = objectKeys[index];
        String filePath = filePaths[index];

        // Each file is checked only when its turn comes. With three files and the third missing,
        // the first two are uploaded before onFailure(null) ends the chain, and nothing here
        // removes them.
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.error(TAG, "FileNotExist");
            if (callback != null){
                callback.onFailure(null);
            }
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectKey, filePath);

        // Asks the SDK to verify the upload with a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES);


        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onPutSucceeded(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onPutFailed(request, clientExcepion, serviceException);
            }

            public void onPutSucceeded(PutObjectRequest request, PutObjectResult result) {
                // The next upload starts only from this success path, so uploads in one chain
                // never overlap.
                recursionPutImage(objectKeys, filePaths, index+1, callback);
            }


            // Ends the chain, since no later index is attempted; only serviceException is
            // forwarded, not the client exception.
            public void onPutFailed(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (callback != null){
                    callback.onFailure(serviceException);
                }
            }
        });
    }

    /**
     * 异步上传图片
     *
     * @param objectKey
     * @param filePath
     */
    public void asyncPutImage(String objectKey, String filePath, final OssCallback callback) {


        // Single-file variant with the same existence check and request as one chain step, except
        // that success goes straight to the callback.
        File file = new File(filePath);
        if (!file.exists()) {
            Logger.error(TAG, "FileNotExist");
            if (callback != null){
                callback.onFailure(null);
            }
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectKey, filePath);

        put.setCRC64(OSSRequest.CRC64Config.YES);


        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onPutSucceeded(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onPutFailed(request, clientExcepion, serviceException);
            }

            public void onPutSucceeded(PutObjectRequest request, PutObjectResult result) {
                if (callback != null){
                    callback.onSuccess();
                }
            }


            public void onPutFailed(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (callback != null){
                    callback.onFailure(serviceException);
                }
            }
        });
    }

}
