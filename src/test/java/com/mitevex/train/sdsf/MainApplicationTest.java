package com.mitevex.train.sdsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactContext;
import com.mitevex.train.sdsf.js.VideoActivityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void appStartsWithTheVideoModuleRegistered() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext context = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertSame(controller.get(), context.getCurrentActivity());
        assertEquals("VideoActivity", context.getNativeModule(VideoActivityModule.class).getName());
        controller.pause().stop().destroy();
        assertEquals(null, context.getCurrentActivity());
    }
}
