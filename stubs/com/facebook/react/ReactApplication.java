// Stand-in for React Native (the JS host cannot run on the JVM): an application that owns a ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
