package com.dravavio.qiwuservice;

/**
 * Answer of one service request: exactly one of the two methods is called, on the main thread.
 */
public interface APICallback<T> {
    void onSuccess(T result);

    void onError(ErrorInfo error);
}
