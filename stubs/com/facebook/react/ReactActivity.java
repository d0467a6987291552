// Stand-in for React Native: an activity that shows the main JS component and is current while resumed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Mounts the main component and reports resume, pause and destroy to the manager; unlike React
 * Native, back presses never reach JS first.
 */
public abstract class ReactActivity extends Activity implements DefaultHardwareBackBtnHandler {
    private ReactRootView rootView;

    protected abstract String getMainComponentName();

    private ReactInstanceManager manager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new ReactRootView(this);
        rootView.startReactApplication(manager(), getMainComponentName(), null);
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager().onHostResume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootView.unmountReactApplication();
        manager().onHostDestroy(this);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
