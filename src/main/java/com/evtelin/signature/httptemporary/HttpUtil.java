/*
 * Sends HTTP requests through one shared OkHttpClient and exposes them as static entry points for
 * sync and async GET, JSON POST, raw-string POST and multipart uploads. The async variants that
 * add common headers build app, device and, when logged in, token headers. On the OkHttp thread
 * they read the body and check its JSON "code" field, then post the outcome to the main looper
 * through mHandler. A success code goes to deliver, which maps the body into clz for onSucceed.
 * Token-overdue and user-invalid codes clear the login flag and return to the login screen.
 */
package com.evtelin.signature.httptemporary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.HttpException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.evtelin.signature.ActivityManager;
import com.evtelin.signature.R;
import com.evtelin.signature.SignatureApplication;
import com.evtelin.signature.activity.LoginActivity;
import com.evtelin.signature.util.ShowTipUtil;
import com.evtelin.signature.util.SpManager;
import com.evtelin.signature.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用okhttp库来进行网络请求
 */
public class HttpUtil {
    // 全局请求管理类
    private final OkHttpClient mOkHttpClient;
    /**
     * Declared volatile for the double-checked locking in getInstance; without it a second thread
     * could see a non-null reference to an instance whose fields are not yet written.
     */
    private volatile static HttpUtil mHttpUtil;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread, where the
     * tips and most netCallBack calls are made.
     */
    private Handler mHandler;

    private HttpUtil() {
        // Reads SignatureApplication.mContext, so that field must be set before the first
        // getInstance call; if it is still null, this line throws a NullPointerException and no
        // instance is stored.
        mHandler = new Handler(SignatureApplication.mContext.getMainLooper());
        // Read, connect and write each get 20 seconds; a phase that stalls longer ends the call
        // with an IOException, which reaches the onFailure callback of whichever method started
        // it.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                .build();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from building two clients.
     */
    private static HttpUtil getInstance() {
        if (mHttpUtil == null) {
            synchronized (HttpUtil.class) {
                if (mHttpUtil == null) {
                    mHttpUtil = new HttpUtil();
                }
            }
        }
        return mHttpUtil;
    }

    /**
     * 异步的GET请求
     *
     * @param url         请求的URL地址
     * @param netCallBack 请求结果回调
     */
    private void onAsyncGET(String url, final NetCallBack netCallBack) {
        // Sends no headers at all, not even the common app and device headers the other GET
        // variant adds.
        Request request = new Request.Builder().get().url(url).build();
        // Both callbacks run on OkHttp's worker thread, not through mHandler, so a caller that
        // touches views must switch threads itself. onSucceed receives the raw, unread Response,
        // and the caller is responsible for reading and closing its body.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                netCallBack.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                netCallBack.onSucceed(response);
            }
        });
    }

    /**
     * 异步的GET请求
     *
     * @param context
     * @param url         请求的URL地址
     * @param clz         参数化类型的类对象
     * @param netCallBack 请求结果回调
     */
    private <T> void onAsyncGETWithHeads(Context context, String url, final Class<T> clz, final NetCallBack netCallBack) {
        // The same five common headers are built in onAsyncPOST_Body, onAsyncPOST_BodyArray and
        // onAsyncPOST_BodyAndHeadersForFile; a header change has to be made in all four places to
        // keep requests consistent.
        Map<String, String> header = new HashMap<>();
        header.put("App-Version", SystemUtil.getVersion(context));
        header.put("Device-Type", SystemUtil.getMobileBand());
        header.put("System-Version", SystemUtil.getSystemVersion());
        header.put("Request-Platform", "android");//Device-Id
        header.put("Device-Id", SystemUtil.getDeviceId());
        // X-Token is added only when IS_LOGIN is stored as true; the default of false means a
        // fresh install or a logged-out user sends no token header.
        boolean isLogin = (boolean) SpManager.getInstance(context).get(SpManager.SpKey.IS_LOGIN, false);
        if (isLogin) {
            header.put("X-Token", (String) SpManager.getInstance(context).get(SpManager.SpKey.LOGIN_TOKEN, ""));
        }
        Request request = new Request.Builder().get().headers(getRequestHeaders(header)).url(url).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The tip and the callback are posted so both run on the UI thread; the failure
                // message passed on is the exception's own text, not the localized tip.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 反回数据并Tip提示
                        String message = context.getResources().getString(R.string.net_work_error);
                        ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                        netCallBack.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // isSuccessful covers HTTP 200 to 299 only; a 3xx that OkHttp did not follow, or
                // any 4xx or 5xx, goes to the else branch.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it, so the body cannot
                    // be read again; the text is kept in a final local so the posted Runnables can
                    // use it.
                    final String content = response.body().string();
                    Log.i("SIGN", "返回来的数据：" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // getString throws JSONException when "code" or "message" is missing, and
                        // it coerces non-string values, so a numeric code 200 is read as the text
                        // "200" before the comparison. A body that is not a JSON object also lands
                        // in the catch block.
                        final String code = jsonObject.getString("code");
                        final String message = jsonObject.getString("message");
                        // TextUtils.equals treats two nulls as equal and a single null as unequal,
                        // so it does not throw if either side is null.
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, code)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Gson maps the whole response, not a single data field, so
                                    // clz must mirror the full JSON including code and message. A
                                    // Gson JsonSyntaxException is not a JSONException, so deliver
                                    // catches it.
                                    deliver(context, content, clz, netCallBack);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                    // Only the two relogin codes trigger a state change; for them
                                    // the stored login flag is cleared before the login screen
                                    // opens, and netCallBack receives no call.
                                    if (TextUtils.equals(OkHttpStatuCode.TOKEN_OVERDUE, code) || TextUtils.equals(OkHttpStatuCode.USER_INVALID, code)) {
                                        // 登出
                                        SpManager.getInstance(context).put(SpManager.SpKey.IS_LOGIN, false);
                                        // 跳转登陆页
                                        LoginActivity.jumpToLoginActivity(context);
                                        // 除了登陆页都要移除掉，让其处于登陆态之下。
                                        ActivityManager.getInstance().finishAllActivityWithOutLoginActivity();
                                    }
                                }
                            });
                        }
                    } catch (final JSONException e) {
                        // After a JSON parse failure a tip is shown and netCallBack gets onFailure.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 反回数据并Tip提示
                                String message = context.getString(R.string.json_pase_error);
                                ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                netCallBack.onFailure(e.getMessage());
                            }
                        });
                        // Prints on the OkHttp thread, so this trace can appear in the log before
                        // the posted tip is shown.
                        e.printStackTrace();
                    }
                } else {
                    // The status code is copied into a final local before close, because the
                    // posted Runnable runs later on another thread.
                    final int code = response.code();
                    // The body was never read on this path, so closing the response here is what
                    // releases the underlying connection.
                    response.close();
                    // Non-2xx responses show a tip such as "错误码:500" and reach onFailure.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 反回数据并Tip提示
                            String message = code + "";
                            ShowTipUtil.showTip(context, "错误码:" + message, ShowTipUtil.SHORT_TIME);
                            netCallBack.onFailure("错误码:" + message);
                        }
                    });
                }

            }
        });
    }


    /**
     * 同步的GET请求
     *
     * @param url         请求的URL地址
     * @param netCallBack 请求结果回调
     */
    private void onSyncGet(String url, final NetCallBack netCallBack) throws IOException {
        // Builds a header-less GET, like onAsyncGET, but runs it on the calling thread.
        Request request = new Request.Builder().get().url(url).build();
        // execute blocks the calling thread until the response headers arrive or a timeout fires;
        // Android rejects network calls on the main thread, so this must be called from a worker.
        // An IOException propagates to the caller and skips netCallBack entirely.
        Response response = mOkHttpClient.newCall(request).execute();
        // onSucceed runs on the calling thread with an unread Response, whatever its status code;
        // the caller must read or close it.
        netCallBack.onSucceed(response);
    }

    /**
     * 同步的POST请求
     *
     * @param url        请求URL地址
     * @param bodyParams 请求参数
     * @throws IOException
     */
    private Response onSyncPOST_Body(String url, Map<String, String> bodyParams) throws IOException {
        // bodyParams are sent as a JSON object in the body, not as headers.
        RequestBody body = getBodyParams(bodyParams);
        // Adds no headers; the returned Response is unread and the caller must close it, whether
        // or not it is successful.
        Request request = new Request.Builder().post(body).url(url).build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * 同步的POST请求
     *
     * @param url            请求URL地址
     * @param bodyParams     请求参数
     * @param requestHeaders 请求消息头
     * @throws IOException
     */
    private Response onSyncPOST_BodyAndHeader(String url, Map<String, String> bodyParams, Map<String, String> requestHeaders) throws IOException {
        // The body becomes a JSON object of string values, while requestHeaders, which may be
        // null, become the request headers.
        RequestBody body = getBodyParams(bodyParams);
        // getRequestHeaders turns a null map into an empty header set, so this sync variant
        // accepts a null requestHeaders.
        Request request = new Request.Builder().post(body).headers(getRequestHeaders(requestHeaders)).url(url).build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * 异步方式POST请求BODY请求体中的数据，带消息头
     *
     * @param context
     * @param url         请求URL地址
     * @param bodyParams  请求参数
     * @param netCallBack 请求结果回调
     */
    private <T> void onAsyncPOST_Body(Context context, String url, final Map<String, String> bodyParams,
                                      final Class<T> clz, final NetCallBack<T> netCallBack) {
        // 创建一个POST请求
        Request.Builder builder = new Request.Builder();

        // The common header set, identical to the one built for GET with heads, including X-Token
        // only when logged in.
        Map<String, String> header = new HashMap<>();
        header.put("App-Version", SystemUtil.getVersion(context));
        header.put("Device-Type", SystemUtil.getMobileBand());
        header.put("System-Version", SystemUtil.getSystemVersion());
        header.put("Request-Platform", "android");//Device-Id
        header.put("Device-Id", SystemUtil.getDeviceId());
        // 判断登录
        boolean isLogin = (boolean) SpManager.getInstance(context).get(SpManager.SpKey.IS_LOGIN, false);
        if (isLogin) {
            header.put("X-Token", (String) SpManager.getInstance(context).get(SpManager.SpKey.LOGIN_TOKEN, ""));
        }
        // The builder is filled with the common headers and the JSON body built from bodyParams.
        Request request = builder.headers(getRequestHeaders(header)).post(getBodyParams(bodyParams)).url(url).build();
        // Logs the URL, the headers with X-Token masked as "***", and the body parameters before
        // the call is enqueued.
        printRequestWithHeaders(url, bodyParams, header);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 反回数据并Tip提示
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            String message = httpException.getMessage() + ":" + httpException.getStatusCode();
                            ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                        } else {
                            String message = context.getResources().getString(R.string.net_work_error);
                            ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                        }

                        netCallBack.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // From here on the handling matches the GET-with-heads variant, except that
                // business codes other than success and relogin still reach deliver.
                if (response.isSuccessful()) {
                    final String content = response.body().string();

                    Log.i("SIGN", "返回来的数据：" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        final String code = jsonObject.getString("code");
                        final String message = jsonObject.getString("message");
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, code)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread; deliver parses content into clz and
                                    // calls onSucceed, or shows the parse tip and calls onFailure
                                    // if the body does not fit.
                                    deliver(context, content, clz, netCallBack);
                                }
                            });
                        } else {
                            // For any code other than success, token overdue or user invalid, this
                            // method shows the tip and then still parses the body into clz and
                            // delivers it through onSucceed. Callers must check the code
                            // themselves. The GET variant delivers nothing in this case.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                    // For the two relogin codes the login flag is cleared, the
                                    // login screen opened and other activities finished;
                                    // netCallBack gets no call on this path.
                                    if (TextUtils.equals(OkHttpStatuCode.TOKEN_OVERDUE, code) || TextUtils.equals(OkHttpStatuCode.USER_INVALID, code)) {
                                        // 登出
                                        SpManager.getInstance(context).put(SpManager.SpKey.IS_LOGIN, false);
                                        // 跳转登陆页
                                        LoginActivity.jumpToLoginActivity(context);
                                        // 除了登陆页都要移除掉，让其处于登陆态之下。
                                        ActivityManager.getInstance().finishAllActivityWithOutLoginActivity();
                                    } else {
                                        // Posting again puts deliver in a later main-loop message,
                                        // so it runs after this Runnable and after anything queued
                                        // in between. The file-upload variant instead calls
                                        // deliver directly in the same Runnable.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                deliver(context, content, clz, netCallBack);
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    } catch (final JSONException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 反回数据并Tip提示
                                String message = context.getString(R.string.json_pase_error);
                                ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                netCallBack.onFailure(e.getMessage());
                            }
                        });
                        // Printed on the OkHttp thread while the tip and onFailure wait in the
                        // main queue.
                        e.printStackTrace();
                    }
                } else {
                    // Code captured before close so the posted Runnable can format it, giving a
                    // tip such as 错误码:404.
                    final int code = response.code();
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 反回数据并Tip提示
                            String message = code + "";
                            ShowTipUtil.showTip(context, "错误码:" + message, ShowTipUtil.SHORT_TIME);
                            netCallBack.onFailure("错误码:" + message);
                        }
                    });

                }
            }
        });
    }

    /**
     * 打印请求数据
     *
     * @param url
     * @param bodyParams
     */
    private void printRequest(String url, Map<String, String> bodyParams) {
        // Formats the URL on one line and the body parameters as a JSON object on the next, for
        // logging only; the request itself is unchanged.
        StringBuffer buffer = new StringBuffer();
        buffer.append(url).append("\n");
        JsonObject paramsObject = new JsonObject();
        Iterator it = bodyParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Every value is added as a JSON string, so a parameter "5" is logged as "5" with
            // quotes.
            paramsObject.addProperty(key, value);
        }

        buffer.append("RequestParams:").append(paramsObject.toString());
        Log.i("SIGN", "请求数据打印：" + buffer.toString());
    }

    /**
     * 打印请求数据
     *
     * @param url
     * @param bodyParams 请求参数
     * @param headers    请求消息头
     */
    private void printRequestWithHeaders(String url, Map<String, String> bodyParams, Map<String, String> headers) {
        // Like printRequest, but the header map is logged too, with the X-Token value replaced so
        // the token does not appear in the log.
        StringBuffer buffer = new StringBuffer();
        buffer.append(url).append("\n");
        // 打印请求消息头
        JsonObject headerObject = new JsonObject();
        Iterator it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // 不打印登录令牌
            if ("X-Token".equals(key)) {
                value = "***";
            }
            headerObject.addProperty(key, value);
        }
        buffer.append("RequestHeaders:").append(headerObject.toString());
        // 打印请求参数
        JsonObject paramsObject = new JsonObject();
        it = bodyParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            paramsObject.addProperty(key, value);
        }
        // Stripping backslashes only affects the log line: a value holding a quote is serialized
        // as \" and logged as a bare ", so the logged text may not be valid JSON.
        buffer.append("RequestBodyParams:").append(paramsObject.toString().replace("\\", ""));
        Log.i("SIGN", "请求数据打印：" + buffer.toString());
    }

    /**
     * 打印请求数据
     *
     * @param url
     * @param headerMap
     */
    private void printHeaders(String url, Map<String, String> headerMap) {
        // Logs only the URL and headers, with the token masked; the multipart caller uses it
        // because its body may contain files rather than text.
        StringBuffer buffer = new StringBuffer();
        buffer.append(url).append("\n");
        // 打印请求消息头
        JsonObject headerObject = new JsonObject();
        Iterator it = headerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // 不打印登录令牌
            if ("X-Token".equals(key)) {
                value = "***";
            }
            headerObject.addProperty(key, value);
        }
        buffer.append("RequestHeaders:").append(headerObject.toString());
        Log.i("SIGN", "请求数据打印：" + buffer.toString());
    }

    /**
     * 异步方式POST请求BODY请求体中的数据，带消息头的请求Headers
     *
     * @param url            请求URL地址
     * @param bodyParams     请求参数
     * @param requestHeaders 请求消息头
     * @param clz            参数化类型的类对象
     * @param netCallBack    请求结果回调
     */
    private <T> void onAsyncPOST_BodyAndHeaders(Context context, String url, final Map<String, String> bodyParams,
                                                Map<String, String> requestHeaders,
                                                final Class<T> clz, final NetCallBack<T> netCallBack) {
        // Unlike the other async POSTs, no common headers or token are added; only the caller's
        // requestHeaders are sent. Because the next line iterates requestHeaders, it must not be
        // null here even though getRequestHeaders would accept null.
        Request request = new Request.Builder().post(getBodyParams(bodyParams)).headers(getRequestHeaders(requestHeaders)).url(url).build();
        printRequestWithHeaders(url, bodyParams, requestHeaders);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // No tip is shown on this path; the caller receives only the exception message.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Here Gson parses on the OkHttp thread, and no code/message check is made. A body
                // that does not fit clz and a non-2xx response both reach onFailure.
                if (response.isSuccessful()) {
                    String content = response.body().string();
                    final T datas;
                    try {
                        // Parsing happens on the OkHttp thread, so only the finished object is
                        // posted; no code or message field is inspected before parsing.
                        datas = new Gson().fromJson(content, clz);
                    } catch (final JsonSyntaxException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                netCallBack.onFailure(e.getMessage());
                            }
                        });
                        // Returning here keeps the success Runnable below from also being posted
                        // after a parse failure.
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            netCallBack.onSucceed(datas);
                        }
                    });
                } else {
                    // The status code is read before close, and the caller receives a string such
                    // as 错误码:500 with no tip.
                    final int code = response.code();
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            netCallBack.onFailure("错误码:" + code);
                        }
                    });
                }
            }
        });
    }

    /**
     * 异步的POST请求，并通过FORM表单方式上传图片
     *
     * @param url         请求的URL地址
     * @param fileParams  要上传的图片参数
     * @param netCallBack 请求结果回调
     */
    public void onUpImage(String url, JSONObject fileParams, final NetCallBack netCallBack) {
        // Each key of fileParams names a form field and its value is a local file path.
        // MultipartBody.Builder.build throws IllegalStateException when no part was added, so a
        // null or empty fileParams, or one whose keys all fail, throws here before any request is
        // sent.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        if (fileParams != null) {
            Iterator<String> iterator = fileParams.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    // A key whose value cannot be read as a string is logged and skipped; the loop
                    // continues with the remaining keys.
                    File file = new File(fileParams.getString(key));
                    // The part's file name is the full absolute path, not just the base name. The
                    // file is read only when OkHttp writes the body, so a missing file ends in
                    // onFailure rather than throwing here.
                    builder.addFormDataPart(key, file.getAbsolutePath(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // FORM sets the multipart/form-data content type that form uploads expect.
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        // As in onAsyncGET, both callbacks run on the OkHttp thread, and onSucceed gets the unread
        // Response for any HTTP status.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                netCallBack.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                netCallBack.onSucceed(response);
            }
        });
    }

    /**
     * 异步GET请求
     *
     * @param url         请求的URL地址
     * @param netCallBack 请求结果回调
     */
    public static void getAsyncGET(String url, NetCallBack netCallBack) {
        // Public static entry points like this one reach the singleton through getInstance, so the
        // first call of any of them creates the client and handler.
        getInstance().onAsyncGET(url, netCallBack);
    }

    /**
     * 同步GET请求
     *
     * @param url         请求的URL地址
     * @param netCallBack 请求结果回调
     */
    public static void getSyncGET(String url, NetCallBack netCallBack) throws IOException {
        // Blocks the calling thread; see onSyncGet for the threading rule and the exception path.
        getInstance().onSyncGet(url, netCallBack);
    }

    /**
     * 同步POST请求
     *
     * @param url 请求的URL地址
     * @throws IOException
     */
    public static Response getSyncPOST_Body(String url, Map<String, String> bodyParams) throws IOException {
        // Blocks the calling thread and returns the unread Response, which the caller must close.
        return getInstance().onSyncPOST_Body(url, bodyParams);
    }

    /**
     * 同步POST请求
     *
     * @param url            请求的URL地址
     * @param bodyParams     请求参数
     * @param requestHeaders 请求消息头
     * @throws IOException
     */
    public static Response getSyncPOST_BodyAndHeaders(String url, Map<String, String> bodyParams, Map<String, String> requestHeaders) throws IOException {
        // Blocks the calling thread; the body is JSON built from bodyParams and the headers come
        // only from requestHeaders.
        return getInstance().onSyncPOST_BodyAndHeader(url, bodyParams, requestHeaders);
    }

    /**
     * 将请求参数转为JSON格式的请求体
     *
     * @param param 请求参数
     * @return
     */
    private RequestBody getBodyParams(Map<String, String> param) {
        // Each entry becomes a string-valued property, so {name=a, age=3} is sent as
        // {"name":"a","age":"3"}. The server never receives a JSON number or boolean from this
        // path, and a null map throws a NullPointerException.
        JsonObject paramsObject = new JsonObject();
        Iterator it = param.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            paramsObject.addProperty(key, value);
        }
        // The resulting request is sent with a JSON content type in UTF-8.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsObject.toString());
    }

    /**
     * 构建FORM表单请求体，File类型的参数作为文件上传，其余参数作为文本
     *
     * @param params 请求参数
     * @return
     */
    private RequestBody getBodyParamsForFile(Map<String, Object> params) {
        // Entries whose value is a File become file parts, and every other value is sent as its
        // toString text. A null value throws a NullPointerException, and an empty map makes build
        // throw IllegalStateException because a multipart body needs at least one part.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            Object object = params.get(key);
            if (!(object instanceof File)) {
                builder.addFormDataPart(key, object.toString());
            } else {
                File file = (File) object;
                // The file part uses only the file's base name and a null media type, so no
                // Content-Type is set for that part.
                builder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
            }
        }
        return builder.build();
    }

    /**
     * 异步POST请求 —— Body
     */
    public static <T> void getAsyncPostBodyWithCommonHeads(Context context, String url, final Map<String, ?> bodyParams,
                                                           final Class<T> clz, final NetCallBack<T> netCallBack) {
        // Callers pass Map<String,String> or Map<String,Object>: values are sent as strings (null stays null).
        Map<String, String> params = new HashMap<>();
        // Each value is turned into text before sending, so an Integer 5 arrives as the JSON
        // string "5", not the number 5.
        for (Map.Entry<String, ?> entry : bodyParams.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        // Continues with the common-header JSON POST, which parses the response code and delivers
        // to clz.
        getInstance().onAsyncPOST_Body(context, url, params, clz, netCallBack);
    }

    /**
     * 异步POST请求 —— Body
     */
    public static <T> void getAsyncPostBodyWithCommonHeadsArray(Context context, String url, String body,
                                                                final Class<T> clz, final NetCallBack<T> netCallBack) {
        // Sends body exactly as given; the caller builds the JSON text, which can be an array such
        // as [1,2].
        getInstance().onAsyncPOST_BodyArray(context, url, body, clz, netCallBack);
    }

    /**
     * 直接以JSON字符串作为请求体
     *
     * @param param 请求参数
     * @return
     */
    private RequestBody getBodyParamsArray(String param) {
        // The string is not parsed or checked, so malformed JSON is sent as-is and only the server
        // can reject it.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param);
    }

    /**
     * 异步方式POST请求BODY请求体中的数据，带消息头
     *
     * @param url         请求URL地址
     * @param body        请求参数
     * @param clz         参数化类型的类对象
     * @param netCallBack 请求结果回调
     */
    private <T> void onAsyncPOST_BodyArray(Context context, String url, String body, final Class<T> clz, final NetCallBack<T> netCallBack) {
        // 创建一个POST请求
        Request.Builder builder = new Request.Builder();

        // The same common headers as the other common-header variants, with X-Token added only
        // when logged in.
        Map<String, String> header = new HashMap<>();
        header.put("App-Version", SystemUtil.getVersion(context));
        header.put("Device-Type", SystemUtil.getMobileBand());
        header.put("System-Version", SystemUtil.getSystemVersion());
        header.put("Request-Platform", "android");//Device-Id
        header.put("Device-Id", SystemUtil.getDeviceId());
        // 判断登录
        boolean isLogin = (boolean) SpManager.getInstance(context).get(SpManager.SpKey.IS_LOGIN, false);
        if (isLogin) {
            header.put("X-Token", (String) SpManager.getInstance(context).get(SpManager.SpKey.LOGIN_TOKEN, ""));
        }
        // Unlike onAsyncPOST_Body, the headers are not logged here; only the raw body text is
        // logged below.
        Request request = builder.headers(getRequestHeaders(header)).post(getBodyParamsArray(body)).url(url).build();

        // Logs the body verbatim, including any personal data it holds.
        Log.i("SIGN", "========================" + body);

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // 反回数据并Tip提示
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            String message = httpException.getMessage() + ":" + httpException.getStatusCode();
                            ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                        } else {
                            String message = context.getResources().getString(R.string.net_work_error);
                            ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                        }

                        netCallBack.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String content = response.body().string();

                    Log.i("SIGN", "返回来的数据：" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        final String code = jsonObject.getString("code");
                        final String message = jsonObject.getString("message");
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, code)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliver(context, content, clz, netCallBack);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                    if (TextUtils.equals(OkHttpStatuCode.TOKEN_OVERDUE, code) || TextUtils.equals(OkHttpStatuCode.USER_INVALID, code)) {
                                        // 登出
                                        SpManager.getInstance(context).put(SpManager.SpKey.IS_LOGIN, false);
                                        // 跳转登陆页
                                        LoginActivity.jumpToLoginActivity(context);
                                        // 除了登陆页都要移除掉，让其处于登陆态之下。
                                        ActivityManager.getInstance().finishAllActivityWithOutLoginActivity();
                                    } else {
                                        // Same deferred delivery as in onAsyncPOST_Body:
                                        // non-relogin business codes reach deliver in a later
                                        // main-loop message, after the tip.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                deliver(context, content, clz, netCallBack);
                                            }
                                        });

                                    }
                                }
                            });
                        }


                    } catch (final JSONException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 反回数据并Tip提示
                                String message = context.getString(R.string.json_pase_error);
                                ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                netCallBack.onFailure(e.getMessage());
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    final int code = response.code();
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 反回数据并Tip提示
                            String message = code + "";
                            ShowTipUtil.showTip(context, "错误码:" + message, ShowTipUtil.SHORT_TIME);
                            netCallBack.onFailure("错误码:" + message);
                        }
                    });
                }

            }
        });
    }

    /**
     * 异步POST请求 —— Body
     */
    public static <T> void getAsyncPostBodyHeaders(Context context, String url, final Map<String, String> bodyParams, Map<String, String> requestHeaders,
                                                   final Class<T> clz, final NetCallBack<T> netCallBack) {
        getInstance().onAsyncPOST_BodyAndHeaders(context, url, bodyParams, requestHeaders, clz, netCallBack);
    }

    /**
     * 异步GET请求带消息头
     */
    public static <T> void getAsyncGETHeaders(Context context, String url, final Class<T> clz, final NetCallBack<T> netCallBack) {
        getInstance().onAsyncGETWithHeads(context, url, clz, netCallBack);
    }

    /**
     * 异步POST请求 —— Body => file
     */
    public static <T> void getAsyncPostBodyHeadersForFile(Context context, String url, final Map<String, Object> bodyParams,
                                                          final Class<T> clz, final NetCallBack<T> netCallBack) {
        getInstance().onAsyncPOST_BodyAndHeadersForFile(context, url, bodyParams, clz, netCallBack);
    }

    /**
     * 异步方式POST请求FORM表单中的数据，带消息头
     *
     * @param context     上下文
     * @param url         请求URL地址
     * @param bodyParams  请求参数
     * @param clz         参数化类型的类对象
     * @param netCallBack 请求结果回调
     */
    private <T> void onAsyncPOST_BodyAndHeadersForFile(Context context, String url, final Map<String, Object> bodyParams, final Class<T> clz, final NetCallBack<T> netCallBack) {
        // 创建一个POST请求
        Request.Builder builder = new Request.Builder();
        // Common headers without the trailing comment seen in the other copies; the contents
        // match.
        Map<String, String> header = new HashMap<>();
        header.put("App-Version", SystemUtil.getVersion(context));
        header.put("Device-Type", SystemUtil.getMobileBand());
        header.put("System-Version", SystemUtil.getSystemVersion());
        header.put("Request-Platform", "android");
        header.put("Device-Id", SystemUtil.getDeviceId());
        // 判断登录
        boolean isLogin = (boolean) SpManager.getInstance(context).get(SpManager.SpKey.IS_LOGIN, false);
        if (isLogin) {
            header.put("X-Token", (String) SpManager.getInstance(context).get(SpManager.SpKey.LOGIN_TOKEN, ""));
        }
        // Headers are logged before the request is built, and the body is not logged because it
        // may include files.
        printHeaders(url, header);
        // getBodyParamsForFile can throw for a null value or an empty map, which would surface
        // from this method before the call is enqueued.
        Request request = builder.post(getBodyParamsForFile(bodyParams)).headers(getRequestHeaders(header)).url(url).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // 反回数据并Tip提示
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            String message = httpException.getMessage() + ":" + httpException.getStatusCode();
                            ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                        } else {
                            // Unlike the other variants, the exception message is appended
                            // directly after the network-error text in the tip.
                            String message = context.getResources().getString(R.string.net_work_error) + e.getMessage();
                            ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                        }

                        netCallBack.onFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String content = response.body().string();

                    Log.i("SIGN", "返回来的数据：" + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        final String code = jsonObject.getString("code");
                        final String message = jsonObject.getString("message");
                        if (TextUtils.equals(OkHttpStatuCode.SUCCESS, code)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliver(context, content, clz, netCallBack);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                    // Other business codes reach onSucceed after the tip.
                                    if (TextUtils.equals(OkHttpStatuCode.TOKEN_OVERDUE, code) || TextUtils.equals(OkHttpStatuCode.USER_INVALID, code)) {
                                        // 登出
                                        SpManager.getInstance(context).put(SpManager.SpKey.IS_LOGIN, false);
                                        // 跳转登陆页
                                        LoginActivity.jumpToLoginActivity(context);
                                        // 除了登陆页都要移除掉，让其处于登陆态之下。
                                        ActivityManager.getInstance().finishAllActivityWithOutLoginActivity();
                                    } else {
                                        // Called directly inside the current Runnable, so parsing
                                        // and onSucceed happen right after the tip rather than in
                                        // a separate main-loop message.
                                        deliver(context, content, clz, netCallBack);
                                    }
                                }
                            });
                        }
                    } catch (final JSONException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 反回数据并Tip提示
                                String message = context.getString(R.string.json_pase_error);
                                ShowTipUtil.showTip(context, message, ShowTipUtil.SHORT_TIME);
                                netCallBack.onFailure(e.getMessage());
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    final int code = response.code();
                    // The HTTP reason phrase is captured before close, giving a tip such as
                    // "Internal Server Error:500"; over HTTP/2 OkHttp reports an empty phrase,
                    // which would produce ":500".
                    final String message = response.message();
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 反回数据并Tip提示
                            ShowTipUtil.showTip(context, message + ":" + code, ShowTipUtil.SHORT_TIME);
                            netCallBack.onFailure(message + ":" + code);
                        }
                    });

                }
            }
        });
    }

    /**
     * A null map yields an empty header set. Headers.Builder.add throws on a null value or on
     * characters it does not allow in a header, and that exception surfaces from the calling
     * method before any request is sent.
     */
    private Headers getRequestHeaders(Map<String, String> requestHeaders) {
        Headers.Builder builder = new Headers.Builder();
        if (requestHeaders != null) {
            for (String key : requestHeaders.keySet()) {
                builder.add(key, requestHeaders.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Parses the whole response into clz for onSucceed, on the main thread. A body that does not
     * fit clz shows the parse tip and ends in onFailure.
     */
    private static <T> void deliver(Context context, String content, Class<T> clz, NetCallBack netCallBack) {
        // Static so the posted Runnables can call it; every caller posts it to mHandler, so it
        // runs on the main thread. Only JsonSyntaxException is caught, and onSucceed is reached
        // only when Gson returns without throwing.
        T datas;
        try {
            datas = new Gson().fromJson(content, clz);
        } catch (JsonSyntaxException e) {
            ShowTipUtil.showTip(context, context.getString(R.string.json_pase_error), ShowTipUtil.SHORT_TIME);
            netCallBack.onFailure(e.getMessage());
            return;
        }
        netCallBack.onSucceed(datas);
    }

    public static boolean isNetWorkAvailable(Context context) {
        // Returns false when no ConnectivityManager is available, which the null check below
        // covers.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // Requires both an active network and a connected flag before checking the state,
                // so true is returned only when the active network reports CONNECTED.
                return activeNetwork.getState() == NetworkInfo.State.CONNECTED;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
