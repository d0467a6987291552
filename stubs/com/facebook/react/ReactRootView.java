// Stand-in for React Native: the view that shows a JS component; it keeps the component name and props.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String moduleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.moduleName = moduleName;
        this.appProperties = initialProperties;
    }

    public void unmountReactApplication() {
        moduleName = null;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
