package com.lorlarix.osbot.tools.ixnetra.camera.miss;

public interface IStreamCallback<T> {
    void onFailed(int errorCode, String errorMessage);

    void onProgress(int progress);

    /**
     * Besides the typed result, an untyped extra value is passed alongside.
     */
    void onSuccess(T result, Object extra);
}
