// Stand-in for React Native: the React context with its native modules, the current activity and the
// JS event emitter (which keeps every event, so an example or a test can play the JS side).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> modules = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = new DeviceEventManagerModule.RCTDeviceEventEmitter();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addModules(List<NativeModule> nativeModules) {
        modules.addAll(nativeModules);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : modules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }
}
