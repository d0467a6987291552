// Stand-in for React Native: what JS calls when it does not handle the back button.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
