/*
 * Runs the app under Robolectric as a single test. It starts MainActivity, opens VideoActivity for
 * one class, drives playback through the JS module as the JS side would, then prints the player
 * state, the view state and the events sent to JS. It asserts nothing, so its printed output is
 * the result.
 */
package com.mitevex.train.sdsf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.mitevex.train.sdsf.js.VideoActivityModule;
import com.mitevex.train.sdsf.ui.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start here (README): Robolectric hosts the app, this class plays the host and the JS
 * side. Run it by name: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext rc = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        VideoActivityModule module = rc.getNativeModule(VideoActivityModule.class);
        System.out.println("MainActivity is up; JS module: " + module.getName());

        // putVideo is called for demo_vid with 120000 before the page is built, and setVid below
        // uses the same vid.
        PolyvSDKClient.putVideo("demo_vid", 120000);
        // setup() creates, starts and resumes the page before the module calls below reach it.
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("name", "PlayClassVideo").putExtra("bussId", "class-1")).setup().get();
        // These calls go through the JS-facing module rather than to the page directly.
        module.setTxtPlay("继续学习");
        module.setIma_play(true);
        module.showNetworkTip();
        module.setVid("demo_vid", "20");
        module.setPlay();
        // Advances the main looper's clock by five seconds so that posted playback work runs
        // before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        module.setPause();

        PolyvVideoView player = page.findViewById(R.id.polyv_video_view);
        System.out.println("page: vid=" + page.getVid() + " playing=" + player.isPlaying() + " position=" + player.getCurrentPosition()
                + "ms of " + player.getDuration() + "ms");
        System.out.println("play text: " + ((TextView) page.findViewById(R.id.txt_play)).getText()
                + ", play overlay shown: " + (page.findViewById(R.id.img_paly_rl).getVisibility() == View.VISIBLE)
                + ", network tip shown: " + (page.findViewById(R.id.net_tip).getVisibility() == View.VISIBLE));
        // Prints each event the emitter recorded by its first two entries.
        for (Object[] event : rc.getJSModule(RCTDeviceEventEmitter.class).getEvents()) {
            System.out.println("JS event: " + event[0] + " " + event[1]);
        }
    }
}
