/*
 * Reports how a request ended: the typed data of type T on success, or a message text on failure.
 */
package com.evtelin.signature.httptemporary;

/**
 * 网络请求回调
 */
public interface NetCallBack<T> {
    void onSucceed(T data);

    void onFailure(String message);
}
