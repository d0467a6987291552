// Stand-in for React Native: an activity that asks for permissions on behalf of JS.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
