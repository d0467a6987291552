// Stand-in for okhttputils (not served): form POSTs over OkHttp 3, answered on the main thread,
// cancelled by tag.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends form POSTs on one shared OkHttp client and posts each outcome to the main thread; unlike
 * okhttputils, the callback never gets onBefore or onAfter, only onResponse or onError.
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static class PostFormBuilder {
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();

        public PostFormBuilder url(String url) {
            request.url(url);
            return this;
        }

        public PostFormBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public PostFormBuilder addParams(String name, String value) {
            form.add(name, value);
            return this;
        }

        public PostFormBuilder tag(Object tag) {
            request.tag(tag);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(request.post(form.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            final OkHttpUtils utils = getInstance();
            utils.client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    utils.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    final int code = response.code();
                    final String body = response.body().string();
                    utils.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                callback.onResponse(body, 0);
                            } else {
                                callback.onError(call, new IOException("request failed, response code " + code), 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
