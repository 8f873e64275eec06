/*
 * Signals one upload outcome to callers; onFailure may receive a null exception.
 */
package cn.dalbevia.marsroom.server.oss;

public interface OssCallback {
    void onSuccess();
    void onFailure(Exception e);
}
