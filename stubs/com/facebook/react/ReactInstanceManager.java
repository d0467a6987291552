// Stand-in for React Native: holds the one React context, the modules its packages created, and the
// activity in front (made current by onHostResume, dropped by onHostDestroy).
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            reactContext.addModules(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        reactContext.setCurrentActivity(activity);
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) {
            reactContext.setCurrentActivity(null);
        }
    }

    public void showDevOptionsDialog() {
    }
}
