/*
 * Starts MainActivity under Robolectric and checks that the running application's React context
 * exposes VideoActivityModule under the JS name VideoActivity.
 */
package com.mitevex.train.sdsf;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactContext;
import com.mitevex.train.sdsf.js.VideoActivityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void appStartsWithTheVideoModuleRegistered() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The context is read along the same path the download store uses in its js method.
        ReactContext context = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertEquals("VideoActivity", context.getNativeModule(VideoActivityModule.class).getName());
    }
}
