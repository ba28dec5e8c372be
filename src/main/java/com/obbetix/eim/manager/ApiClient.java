/*
 * Sends the app's HTTP requests through one shared OkHttp client that has a 10 MiB on-disk
 * response cache. Relative paths become addresses under the configured host, port and "/api"
 * prefix. Asynchronous calls go through enqueue, which reads the body on an OkHttp thread. It
 * turns the body into an object of the callback's type or into an error code and message, then
 * posts the result to the main thread through mainHandler. getSync, postSync and getCacheSync
 * block the caller instead. Each call first passes an application interceptor that rewrites cache
 * headers; calls that reach the network then pass interceptors that add the bearer token and log
 * the exchange.
 */
package com.obbetix.eim.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.debug.network.interceptor.DebugNetworkInterceptor;
import com.obbetix.eim.apis.APIURLConfigs;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.bean.CountingRequestBody;
import com.obbetix.eim.bean.MZError;
import com.obbetix.eim.common.MuzhiApplication;
import com.obbetix.mzlibs.util.CacheDirUtils;
import com.obbetix.mzlibs.util.FileUtils;
import com.obbetix.mzlibs.util.NetworkUtils;

import util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Media type given to the single file part of every multipart upload built here, whatever the
     * file's real format.
     */
    private static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");
    /**
     * Content type of every JSON body built here, for post, put, delete and postSync alike.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    /**
     * Built once in the constructor; every call, the response cache and cancel all go through this
     * one client.
     */
    private OkHttpClient client;
    /**
     * Bound to the main looper so that callback methods run on the UI thread rather than on
     * OkHttp's worker threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ApiClient instance;
    /**
     * Read by authInterceptor on each network call; while it is null or empty, requests go out
     * with no Authorization header and no User-Agent override.
     */
    private String authToken;

    // User-Agent for Android
    private String userAgent = new WebView(MuzhiApplication.getInstance()
            .getApplicationContext()).getSettings().getUserAgentString();


    /**
     * Created lazily on first use. The constructor reads the application's cache directory, and
     * field setup builds a WebView from the application context to read its user-agent string, so
     * the application must already be running.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(5, TimeUnit.SECONDS);

        // Network interceptors run in the order added: debug, then auth, then logging. So the
        // logger sees the Authorization header that auth has just set.
        builder.networkInterceptors().add(new DebugNetworkInterceptor());
        builder.networkInterceptors().add(authInterceptor());
        // Registered as an application interceptor, so it runs once per call before the cache is
        // consulted and can force a cache read when the device is offline.
        builder.addInterceptor(cacheInterceptor());
        builder.networkInterceptors().add(loggingInterceptor());

        File cacheDir = CacheDirUtils.getCacheDir(MuzhiApplication.getInstance(), "responses");
        Logger.debug("cache file: %s", cacheDir.getAbsolutePath());

        // 10 * 1024 * 1024 = 10,485,760 bytes of cached responses, kept under the "responses"
        // cache directory.
        client = builder.cache(new Cache(cacheDir, 10 * 1024 * 1024)).build();
    }

    /**
     * token must not be null. "abc" is stored as "Bearer abc", while any value already starting
     * with "Bearer" is kept as is; authInterceptor applies it to later network calls.
     */
    public void setAuthToken(String token) {
        if (!token.startsWith("Bearer")) {
            token = "Bearer " + token;
        }
        authToken = token;
    }
    //region Common Requests

    /**
     * 发送方式为GET的请求
     *
     * @param tag      请求的tag，可以用于取消请求时使用
     * @param url      请求的绝对地址或相对地址
     * @param parms    请求中携带的参数
     * @param callback 请求回调函数
     */
    void get(final Object tag, String url, Map<String, String> parms, final MyCallback callback) {
        // In cache-only mode the cached copy is read synchronously on the calling thread and
        // delivered through onCache first. The network request is skipped only when a cached
        // object exists and the callback asks to stop there; otherwise the network result follows.
        if (callback != null && callback.isCacheOnly()) {
            Object cache = getCacheSync(url, parms, callback);
            notifyCache(cache, callback);
            if (cache != null && callback.cacheExistCacheOnly()) {
                return;
            }
        }
        Request request = buildRequest(tag, "get", url, parms);

        enqueue(callback, request);
    }

    /**
     * 同步的发送方式为GET的请求
     *
     * @param url
     * @return
     */
    String getSync(String url, Map<String, String> parms) {
        // Built without a tag; the result is whatever execute returns: the body text for a 2xx
        // answer, otherwise null.
        Request request = buildRequest(null, "get", url, parms);

        return execute(request);
    }

    /**
     * 发送方式为POST的请求
     *
     * @param tag      请求的tag，可以用于取消请求时使用
     * @param url      请求的绝对地址或相对地址
     * @param parms    请求中携带的参数
     * @param callback 请求回调函数
     */
    void post(Object tag, String url, Map<String, String> parms, final MyCallback callback) {
        // Parameters become a flat JSON object body; for example {name=a} is sent as {"name":"a"}.
        Request request = buildRequest(tag, "post", url, parms);
        enqueue(callback, request);
    }

    /**
     * 同步的发送方式为POST的请求
     *
     * @param tag  请求的tag，可以用于取消请求时使用
     * @param url  请求的绝对地址或相对地址
     * @param body 请求携带的body
     * @return
     */
    String postSync(Object tag, String url, String body) {
        // Unlike post, the body string is sent exactly as given, with the JSON content type.
        Request request = buildPostRequest(tag, url, body);
        return execute(request);
    }

    /**
     * 发送方式为PUT的请求
     *
     * @param tag      请求的tag，可以用于取消请求时使用
     * @param url      请求的绝对地址或相对地址
     * @param parms    请求中携带的参数
     * @param callback 请求回调函数
     */
    void put(Object tag, String url, Map<String, String> parms, final MyCallback callback) {
        // As with post, the parameters travel as a JSON object body, not in the query.
        Request request = buildRequest(tag, "put", url, parms);
        enqueue(callback, request);
    }

    /**
     * 发送方式为DELETE的请求
     *
     * @param tag      请求的tag，可以用于取消请求时使用
     * @param url      请求的绝对地址或相对地址
     * @param parms    请求中携带的参数
     * @param callback 请求回调函数
     */
    void delete(Object tag, String url, Map<String, String> parms, final MyCallback callback) {
        // DELETE here also carries the parameters as a JSON body.
        Request request = buildRequest(tag, "delete", url, parms);
        enqueue(callback, request);
    }

    /**
     * 文件上传
     *
     * @param tag      请求的tag，可以用于取消请求时使用
     * @param url      请求的绝对地址或相对地址
     * @param parms    请求中携带的参数
     * @param callback 请求回调函数
     */
    void upload(Object tag, String url, Map<String, String> parms, final MyCallback callback) {
        // The map is expected to hold "file" (a local path) and "dataPartKey" (the form part
        // name); the callback is passed on to the request body as well as to enqueue.
        Request request = buildUploadRequest(tag, url, parms, callback);
        enqueue(callback, request);
    }

    /**
     * 同步读取GET请求的缓存数据
     *
     * @param url
     * @return
     */
    <T> T getCacheSync(String url, Map<String, String> parms, MyCallback callback) {
        // buildGetBuilder forces a cache-only read. For a relative url with the same parameters it
        // yields the same address that get's buildRequest produces, so an entry stored by an
        // earlier get is the one looked up.
        Request.Builder req = buildGetBuilder(url, parms);

        T result = null;
        try {
            // With FORCE_CACHE a miss comes back as an unsuccessful response rather than an
            // exception; its body is still handed to the parser.
            Response response = client.newCall(req.build()).execute();
            result = JSON.parseObject(response.body().string(), callback.getType());
        } catch (Exception e) {
            // Any failure, including a parse error, is only logged, and the method returns null.
            Log.e(TAG, String.format("getCacheSync# parse fail. url:%s message:%s", url, e.getMessage()));
        }

        return result;
    }

    private String execute(Request request) {
        String result = null;
        try {
            Response resp = client.newCall(request).execute();
            // The body can be read only once, so it is read before the status check and then
            // dropped for a non-2xx status.
            result = resp.body().string();
            if (!resp.isSuccessful()) {
                // an error answer is no result
                result = null;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("execute# fail. message:%s", e.getMessage()));
        }
        return result;
    }
    //endregion

    /**
     * 取消某一个tag标识的请求
     *
     * @param tag
     */
    public void cancel(Object tag) {
        // Both calls still waiting in the dispatcher queue and calls already running are scanned.
        // Tags compare by equals, so one tag can cancel several calls.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
    }

    /**
     * Used only when the IOException carries no message; the request and exception reach the
     * callback unchanged.
     */
    private void notifyFailure(final Request request, final Exception ex, final MyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, ex);
            }
        });
    }

    /**
     * Carries either a server error code and its message, or -1 with the raw text.
     */
    private void notifyError(final int errorCode, final String message, final MyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorCode, message);
            }
        });
    }

    private void notifySuccess(final Object response, final MyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * The null check runs inside the posted task, so a cache miss posts a no-op instead of calling
     * onCache.
     */
    private void notifyCache(final Object cache, final MyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cache != null) {
                    callback.onCache(cache);
                }
            }
        });
    }

    /**
     * With a null callback the request is still sent, but its response is not read and nothing is
     * reported.
     */
    private void enqueue(final MyCallback callback, final Request request) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    Log.e(TAG, String.format("execute# fail1 IOException url:%s message:%s", request.url().toString(), e.getMessage()));
                    // A non-empty exception message is tried as an MZError JSON document. If it
                    // isn't one, -1 and the raw message are reported; an empty message falls back
                    // to onFailure with the exception itself.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        try {
                            MZError error = JSON.parseObject(e.getMessage(), MZError.class);
                            notifyError(error.getErrorCode(), error.getMessage(MuzhiApplication.getInstance().getApplicationContext()), callback);
                        } catch (Exception e2) {
                            Log.e(TAG, e2.getMessage());
                            notifyError(-1, e.getMessage(), callback);
                        }
                    } else {
                        notifyFailure(request, e, callback);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    if (!response.isSuccessful()) {
                        // The body is read once into errString and reused for logging and parsing.
                        // A body that parses as MZError supplies its own code and the message
                        // MZError gives for the application context. Any other body, or an empty
                        // one, is reported as -1 with the raw text.
                        String errString = response.body().string();
                        Log.e(TAG, String.format("execute# fail2 url:%s message:%s", response.request().url().toString(), errString));
                        if (!TextUtils.isEmpty(errString)) {
                            try {
                                MZError error = JSON.parseObject(errString, MZError.class);
                                notifyError(error.getErrorCode(), error.getMessage(MuzhiApplication.getInstance().getApplicationContext()), callback);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                                notifyError(-1, errString, callback);
                            }
                        } else {
                            notifyError(-1, errString, callback);
                        }
                    } else {
                        // A 2xx body is parsed to the callback's declared type. A body that
                        // doesn't fit is reported as -1 with "parse data fail" instead of as a
                        // success.
                        String res = response.body().string();
                        try {
                            Object data = JSON.parseObject(res, callback.getType());
                            notifySuccess(data, callback);
                        } catch (Exception e) {
                            Log.e(TAG, String.format("execute# fail parse fail url:%s message:%s, reason: %s",
                                    response.request().url().toString(), res, e.getMessage()));
                            notifyError(-1, "parse data fail", callback);
                        }

                        Log.d(TAG, String.format("execute# success url:%s message:%s", response.request().url().toString(), res));
                    }
                }
            }
        });
    }

    /**
     * Anything not starting with "http" is joined straight onto BASE_URL; for example "/api/user"
     * becomes BASE_URL + "/api/user". The builders only parse that result to split its path into
     * segments.
     */
    private String absoluteUrl(String url) {
        if (!url.startsWith("http")) {
            return APIURLConfigs.BASE_URL + url;
        }
        return url;
    }

    @NonNull
    private Request.Builder buildGetBuilder(String url, Map<String, String> parms) {
        // Always addresses the configured host and port and prefixes "/api" to relative paths.
        // Query parameters are added in the map's key order, the same order buildRequest uses.
        HttpUrl.Builder uriBuilder = new HttpUrl.Builder().scheme("http").port(APIURLConfigs.DEFAULT_PORT).host(APIURLConfigs.BASE_URL);
        if (!url.startsWith("http")) {
            url = "/api" + url;
        }

        for (String param : HttpUrl.parse("http://" + absoluteUrl(url)).encodedPathSegments()) {
            uriBuilder.addPathSegment(param);
        }
        if (parms != null) {
            for (String key : parms.keySet()) {
                uriBuilder.addQueryParameter(key, parms.get(key));
            }
        }

        Request.Builder req = new Request.Builder().url(uriBuilder.build());
        // FORCE_CACHE makes the call answer only from the cache, never from the network, which is
        // what getCacheSync relies on.
        req.cacheControl(CacheControl.FORCE_CACHE);

        return req;
    }

    /**
     * uriBuilder supplies the address only for a relative url; an absolute url is sent unchanged,
     * with any query it already has.
     */
    private Request buildPostRequest(Object tag, String url, String json) {
        HttpUrl.Builder uriBuilder = new HttpUrl.Builder().scheme("http").port(APIURLConfigs.DEFAULT_PORT).host(APIURLConfigs.BASE_URL);

        if (url.startsWith("http")) {
            uriBuilder.port(80);
        } else {
            url = "/api" + url;
        }

        for (String param : HttpUrl.parse("http://" + absoluteUrl(url)).encodedPathSegments()) {
            uriBuilder.addPathSegment(param);
        }

        Request.Builder request = new Request.Builder().tag(tag);

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);

        request.post(body);
        if (url.startsWith("http")) {
            request.url(url);
        } else {
            request.url(uriBuilder.build());
        }

        return request.build();

    }

    private Request buildRequest(Object tag, String method, String url, Map<String, String> parms) {
        Log.d(TAG, String.format("buildRequest# method:%s url:%s params:%s", method, url, parms == null ? "" : parms.toString()));
        // uriBuilder carries the configured host and port. For a relative url its path and query
        // become the final address; for an absolute url only its query is used.
        HttpUrl.Builder uriBuilder = new HttpUrl.Builder().scheme("http").port(APIURLConfigs.DEFAULT_PORT).host(APIURLConfigs.BASE_URL);

        if (url.startsWith("http")) {
            uriBuilder.port(80);
        } else {
            url = "/api" + url;
        }

        for (String param : HttpUrl.parse("http://" + absoluteUrl(url)).encodedPathSegments()) {
            uriBuilder.addPathSegment(param);
        }

        Request.Builder request = new Request.Builder().tag(tag);
        RequestBody body = null;
        // A null map is replaced by an empty one so each branch can iterate it; post, put and
        // delete then send "{}".
        if (parms == null) {
            parms = new HashMap<String, String>();
        }

        // Method names are lower-case and must match exactly; any other value throws
        // IllegalArgumentException before a request is built.
        switch (method) {
            case "get":
                for (String key : parms.keySet()) {
                    uriBuilder.addQueryParameter(key, parms.get(key));
                }
                break;
            case "post":
                body = RequestBody.create(JSON_MEDIA_TYPE, new JSONObject(parms).toString());
                request.post(body);
                break;
            case "put":
                body = RequestBody.create(JSON_MEDIA_TYPE, new JSONObject(parms).toString());
                request.put(body);
                break;
            case "delete":
                body = RequestBody.create(JSON_MEDIA_TYPE, new JSONObject(parms).toString());
                request.delete(body);
                break;
            case "file":
                // This case needs a "file" entry holding a local path. The file is sent as part
                // "file" with a fixed file name, and the remaining entries become query
                // parameters.
                RequestBody fileBody = RequestBody.create(PNG_MEDIA_TYPE, new File(parms.get("file")));
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", "logo-square.png", fileBody)
                        .build();
                body = new CountingRequestBody(requestBody, null);
                request.post(body);
                for (String key : parms.keySet()) {
                    if (!key.equals("file"))
                        uriBuilder.addQueryParameter(key, parms.get(key));
                }
                break;
            default:
                throw new IllegalArgumentException("not found method");
        }

        if (url.startsWith("http")) {
            // the query parameters go onto the absolute address too
            String query = uriBuilder.build().encodedQuery();
            request.url(query == null ? url : url + (url.contains("?") ? "&" : "?") + query);
        } else {
            request.url(uriBuilder.build());
        }
        return request.build();
    }

    /**
     * 构建文件上传请求
     *
     * @param tag
     * @param url
     * @param parms
     * @return
     */
    private Request buildUploadRequest(Object tag, String url, Map<String, String> parms, MyCallback callback) {
        Log.d(TAG, String.format("buildRequest# url:%s params:%s", url, parms == null ? "" : parms.toString()));

        if (!url.startsWith("http")) {
            url = "/api" + url;
        }

        HttpUrl.Builder uriBuilder = new HttpUrl.Builder().scheme("http").port(APIURLConfigs.DEFAULT_PORT).host(APIURLConfigs.BASE_URL);
        for (String param : HttpUrl.parse("http://" + absoluteUrl(url)).encodedPathSegments()) {
            uriBuilder.addPathSegment(param);
        }

        Request.Builder request = new Request.Builder().tag(tag);

        if (parms == null) {
            parms = new HashMap<String, String>();
        }

        // Both values come from the map; the remaining entries are not sent in the form body.
        String dataPartKey = parms.get("dataPartKey");
        String file = parms.get("file");

        // The form part takes its name from dataPartKey and its file name from the local path.
        // CountingRequestBody wraps the multipart body together with the caller's callback.
        RequestBody fileBody = RequestBody.create(PNG_MEDIA_TYPE, new File(file));
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(dataPartKey, FileUtils.getFileName(file), fileBody)
                .build();

        RequestBody body = new CountingRequestBody(requestBody, callback);
        request.post(body);

        // Every other entry goes into the address as a query parameter, not into the form.
        for (String key : parms.keySet()) {
            if (!key.equals("file") && !key.equals("dataPartKey")) {
                uriBuilder.addQueryParameter(key, parms.get(key));
            }
        }

        if (url.startsWith("http")) {
            // the query parameters go onto the absolute address too
            String query = uriBuilder.build().encodedQuery();
            // Joined the same way as in buildRequest: "&" when the url already has a query, "?"
            // otherwise.
            request.url(query == null ? url : url + (url.contains("?") ? "&" : "?") + query);
        } else {
            request.url(uriBuilder.build());
        }

        return request.build();
    }

    private Interceptor cacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Connectivity is checked on every call. When offline, the request is switched to
                // FORCE_CACHE so that a stored response is returned instead of a network attempt.
                boolean canInternet = NetworkUtils.isNetworkAvailable(MuzhiApplication.getInstance().getApplicationContext());
                Logger.debug("cacheInterceptor:  net avail:%b", canInternet);

                Request request = chain.request();
                if (!canInternet) {
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }

                Response originalResponse = chain.proceed(request);
                Response.Builder responseBuilder = originalResponse.newBuilder();
                if (canInternet) {
                    // Online, the response's Cache-Control copies the request's directives. A
                    // request with none yields an empty string, which becomes "public, max-age=0".
                    String cacheControl = request.cacheControl().toString();
                    if (TextUtils.isEmpty(cacheControl)) {
                        cacheControl = "public, max-age=0";
                    }
                    responseBuilder.header("Cache-Control", cacheControl);
                } else {
                    // Offline, the response allows stale use for up to 2,419,200 seconds, which is
                    // 28 days (28 × 86,400).
                    responseBuilder.header("Cache-Control", "public, only-if-cached, max-stale=2419200");
                }
                responseBuilder.removeHeader("Pragma");
                return responseBuilder.build();
            }
        };
    }

    private Interceptor loggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // The nanoTime difference divided by 1e6 gives milliseconds; for example
                // 12,500,000 ns is logged as 12.5ms.
                long t1 = System.nanoTime();
                // the Authorization header is left out of the log
                Log.d(TAG, String.format("Sending request %s on %s%n%s",
                        request.url(), chain.connection(),
                        request.headers().newBuilder().removeAll("Authorization").build()));

                Response response = chain.proceed(request);

                long t2 = System.nanoTime();
                Log.d(TAG, String.format("Received response for %s in %.1fms%n%s",
                        response.request().url(), (t2 - t1) / 1e6d, response.headers()));

                return response;
            }
        };
    }

    private Interceptor authInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // With no token the request passes untouched, so the User-Agent is overridden only
                // once a token has been set.
                if (TextUtils.isEmpty(authToken)) {
                    return chain.proceed(request);
                }

                // header() replaces any existing value, so the stored token and the WebView
                // user-agent string replace whatever the request already carried.
                Request authRequest = request.newBuilder()
                        .header("Authorization", authToken)
                        .header("User-Agent", userAgent)
                        .build();
                return chain.proceed(authRequest);
            }
        };
    }
}
