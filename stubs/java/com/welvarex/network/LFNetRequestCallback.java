// Stand-in for the vendor SDK's request callback: completed gets the body of an HTTP 200 reply, failed the rest.
package com.welvarex.network;

public abstract class LFNetRequestCallback {
    public abstract void completed(String body);

    public void failed(int code, String message) {
    }
}
