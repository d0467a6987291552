// Stand-in for okhttputils (not served): the callback of a request whose answer is read as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
