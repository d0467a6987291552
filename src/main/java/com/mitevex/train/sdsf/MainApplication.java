/*
 * Application entry point that keeps a static reference to itself and sets up the universal image
 * loader with its default configuration. It also supplies a React Native host that registers one
 * package, whose only native module is VideoActivityModule. getInstance returns null until
 * onCreate has run.
 */
package com.mitevex.train.sdsf;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.mitevex.train.sdsf.js.VideoActivityModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Set in onCreate and null before it.
     */
    private static MainApplication instance;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // The single package exposes only VideoActivityModule to JS, built with the React
            // context it is handed.
            return Collections.<ReactPackage>singletonList(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                    return Collections.<NativeModule>singletonList(new VideoActivityModule(reactContext));
                }
            });
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The ImageLoader singleton must be initialised before any display call; the default
        // configuration is built from this application context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
