/*
 * Tests the small platform channels that a started MainActivity serves, each test through a fresh
 * DartSide and its call helper, plus the multi-click listener on a plain view. Each call idles the
 * main looper before it returns, so the replies below can be checked straight away.
 */
package com.quaritor.photo_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.View;

import com.quaritor.plugin.ls_tools.listeners.OnMultiClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The small channels through MainActivity and the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelsTest {

    @Test
    public void subscribeAnswersVersionAndNothingElse() {
        DartSide dart = new DartSide();
        // A method the channel does not know comes back as the NOT_IMPLEMENTED marker, checked by
        // identity.
        assertEquals("Android 15", dart.call("ls_subscribe", "getPlatformVersion", null));
        assertSame(DartSide.NOT_IMPLEMENTED, dart.call("ls_subscribe", "other", null));
    }

    @Test
    public void sysParamsAnswersScreenPixelsAsStrings() {
        DartSide dart = new DartSide();
        // The reply is a map whose width and height are strings, so they are compared with
        // String.valueOf of the display metrics.
        Map<?, ?> pixel = (Map<?, ?>) dart.call("ls_sys_params", "getPlatformPixel", null);
        android.util.DisplayMetrics dm = dart.activity.getResources().getDisplayMetrics();
        assertEquals(String.valueOf(dm.widthPixels), pixel.get("width"));
        assertEquals(String.valueOf(dm.heightPixels), pixel.get("height"));
        assertEquals("Android 15", dart.call("ls_sys_params", "getPlatformVersion", null));
        assertSame(DartSide.NOT_IMPLEMENTED, dart.call("ls_sys_params", "noSuchMethod", null));
    }

    @Test
    public void toolsKeepsOneDeviceIdAcrossCallsAndStarts() {
        DartSide dart = new DartSide();
        Object id = dart.call("ls_tools", "getDeviceId", null);
        assertNotNull(id);
        assertEquals(id, dart.call("ls_tools", "getDeviceId", null));
        // A second DartSide starts another MainActivity, so the same id shows that it outlives the
        // first activity, read back from the "ls_tools" preferences under "uuid".
        assertEquals(id, new DartSide().call("ls_tools", "getDeviceId", null));
        assertEquals(id, dart.activity.getSharedPreferences("ls_tools", 0).getString("uuid", null));
    }

    @Test
    public void multiClickLetsOneClickOfABurstThrough() {
        int[] clicks = {0};
        // The DartSide only supplies an activity as the view's context.
        View view = new View(new DartSide().activity);
        view.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onSingleClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // The second click comes at the same clock time and is expected to be swallowed.
        view.performClick();
        assertEquals(1, clicks[0]);
        // Advances the looper clock by 600 ms, after which the burst is expected to be over and a
        // click passes again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
