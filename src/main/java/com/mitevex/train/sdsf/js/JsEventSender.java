/*
 * Singleton that forwards native page events to React Native through the RCTDeviceEventEmitter JS
 * module. Each public method fixes an event name and a payload: none, a plain string, a number, a
 * boolean, or a JSON string that Gson builds from an insertion-ordered map. Callers pass the
 * current React context on every call, and nothing is kept between calls.
 */
package com.mitevex.train.sdsf.js;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the native pages' events to JS. Each event is named after its method; with no React
 * context nothing is sent.
 */
public class JsEventSender {
    private static final JsEventSender instance = new JsEventSender();

    public static JsEventSender getInstance() {
        return instance;
    }

    private void send(ReactContext reactContext, String eventName, Object data) {
        if (reactContext != null) {
            // The payload reaches the JS listeners of eventName as given; a null payload sends the
            // event with no data.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
        }
    }

    public void startFaceConfirm(ReactContext reactContext) {
        send(reactContext, "startFaceConfirm", null);
    }

    public void startIdentify(ReactContext reactContext) {
        send(reactContext, "startIdentify", null);
    }

    public void onDownloadClick(ReactContext reactContext, String bussId) {
        send(reactContext, "onDownloadClick", bussId);
    }

    public void onlinePlayClick(ReactContext reactContext, String bussId) {
        send(reactContext, "onlinePlayClick", bussId);
    }

    public void sendPlayVideoEvent(int time, ReactContext reactContext) {
        // time is boxed to an Integer. VideoActivityCC passes the player position in milliseconds
        // here.
        send(reactContext, "sendPlayVideoEvent", time);
    }

    public void sendClickStopVideoEvent(ReactContext reactContext) {
        send(reactContext, "sendClickStopVideoEvent", null);
    }

    public void sendClickPlayVideoEvent(String info, ReactContext reactContext) {
        send(reactContext, "sendClickPlayVideoEvent", info);
    }

    public void NetTimeOut(ReactContext reactContext, boolean timeOut) {
        send(reactContext, "NetTimeOut", timeOut);
    }

    public void SaveVideoProgress(ReactContext reactContext, String response) {
        send(reactContext, "SaveVideoProgress", response);
    }

    public void showLearnLimitDialog(ReactContext reactContext) {
        send(reactContext, "showLearnLimitDialog", null);
    }

    public void CountdownError(ReactContext reactContext) {
        send(reactContext, "CountdownError", null);
    }

    public void showCCQuestion(ReactContext reactContext, String questionJson) {
        send(reactContext, "showCCQuestion", questionJson);
    }

    public void onDownloadProgress(ReactContext reactContext, String vid, long current, long total) {
        // LinkedHashMap keeps the key order vid, current, total in the JSON, e.g.
        // {"vid":"v1","current":512,"total":2048}.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vid", vid);
        data.put("current", current);
        data.put("total", total);
        // The map goes out as a JSON string rather than a map, so JS has to parse the payload
        // itself.
        send(reactContext, "onDownloadProgress", new Gson().toJson(data));
    }

    public void onDownloadSuccess(ReactContext reactContext, String vid) {
        send(reactContext, "onDownloadSuccess", vid);
    }

    public void onDownloadFailed(ReactContext reactContext, String vid, String reason) {
        // Same approach as the progress event: a string of {"vid":...,"reason":...} in that order.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vid", vid);
        data.put("reason", reason);
        send(reactContext, "onDownloadFailed", new Gson().toJson(data));
    }

    public void sendNewDownloadData(ReactContext reactContext, String json) {
        send(reactContext, "sendNewDownloadData", json);
    }
}
