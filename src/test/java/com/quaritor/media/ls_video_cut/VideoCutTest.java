/*
 * Drives the video cut screen end to end, and VideoCutHandler on its own, with fake videos from
 * DeviceMedia registered in Robolectric's media shadows. openedScreen builds VideoCutActivity from
 * the intent that VideoCutUtils recorded on the caller. play moves real time and the main looper
 * forward together so the player's timer can fire. touch sends raw motion events to the cut view.
 * Each test checks both what the screen shows and that the result or listener is answered exactly
 * once.
 */
package com.quaritor.media.ls_video_cut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritor.media.ls_video_cut.acts.VideoCutActivity;
import com.quaritor.media.ls_video_cut.handler.VideoCutHandler;
import com.quaritor.media.ls_video_cut.listeners.OnVideoCutListener;
import com.quaritor.media.ls_video_cut.views.VideoPlayerView;
import com.quaritor.photo_app.DartSide;
import com.quaritor.photo_app.DeviceMedia;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;

import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {
    private final List<Object> results = new ArrayList<>();
    private final MethodChannel.Result result = DartSide.successesInto(results);

    /** The cut screen that the start opened, built from the intent it was started with. */
    private static ActivityController<VideoCutActivity> openedScreen(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Fails at once if the start opened some other screen.
        assertEquals(VideoCutActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoCutActivity> screen = Robolectric.buildActivity(VideoCutActivity.class, intent).setup();
        DartSide.idle();
        return screen;
    }

    /** Lets the player's 200 ms timer tick and the main looper run what it posted. */
    private static void play(long millis) throws InterruptedException {
        // Each 100 ms step sleeps in real time and then idles the looper by the same amount. So
        // play(600) is six steps, enough for several 200 ms timer ticks.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last argument is a meta state of 0; this
        // is enough for a one-pointer gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }


    @Test
    public void cutsTheChosenSpanAndHandsThePathBackOnce() throws Exception {
        // At 27000 ms the video is longer than the 15 s window, so the strip can scroll and the
        // window can later end at 27000.
        String path = DeviceMedia.video("v27.mp4", 27000, 640, 360);
        DartSide dart = new DartSide();
        VideoCutUtils.startCutVideo(dart.activity, path, result);
        ActivityController<VideoCutActivity> screen = openedScreen(dart.activity);
        VideoCutActivity activity = screen.get();

        // the player plays the first 15 s window and the timer counts down
        VideoPlayerView player = activity.findViewById(R.id.mVideoPlayerView);
        play(600);
        assertTrue(player.isPlaying());
        assertEquals(0, player.getStartTime());
        assertEquals(15000, player.getEndTime());
        TextView timer = activity.findViewById(R.id.textVideoTimer);
        // After about 0.6 s of a 15 s countdown, the timer text still reads 00:1x.
        assertTrue(timer.getText().toString().startsWith("00:1"));

        // the thumbnail strip fills once the cut view has a size
        View cutView = activity.findViewById(R.id.mVideoCutView);
        // A draw into a bitmap the size of the laid-out view stands in for the window drawing it.
        cutView.draw(new Canvas(Bitmap.createBitmap(cutView.getWidth(), cutView.getHeight(), Bitmap.Config.ARGB_8888)));
        RecyclerView strip = activity.findViewById(R.id.mRecyclerView);
        // The strip fills asynchronously, so its count is polled until it is above two.
        DartSide.waitFor(() -> strip.getAdapter().getItemCount() > 2);
        assertTrue(strip.getAdapter().getItemCount() > 2);
        DartSide.idle();

        // at rest the window stays 0..15000 and only the handle-wide strip at the end is dimmed
        assertEquals(0, player.getStartTime());
        assertEquals(15000, player.getEndTime());
        View rightMask = activity.findViewById(R.id.videoCutRightMask);
        // The mask sits flush with the right edge: its left equals the view width minus its own
        // width.
        assertEquals(cutView.getWidth() - rightMask.getWidth(), rightMask.getLeft());
        // Cast to int because getDimension returns pixels as a float, while view widths are ints.
        assertEquals((int) activity.getResources().getDimension(R.dimen.video_cut_thumb_width), rightMask.getWidth());

        // a scroll to the strip's end gives the window that ends with the video
        strip.scrollBy(100000, 0);
        DartSide.idle();
        // The 100000 px scroll goes past any strip length, so it stops at the end and the window
        // ends at the full 27000.
        assertEquals(27000, player.getEndTime());

        // dragging the left border moves the clip's start
        int before = player.getStartTime();
        // A press at x=2 lands on the left border. Dragging it to 60 must move the start later and
        // leave the end unchanged.
        int end = player.getEndTime();
        touch(cutView, MotionEvent.ACTION_DOWN, 2, cutView.getHeight() / 2f);
        touch(cutView, MotionEvent.ACTION_MOVE, 60, cutView.getHeight() / 2f);
        touch(cutView, MotionEvent.ACTION_UP, 60, cutView.getHeight() / 2f);
        assertTrue(player.getStartTime() > before);
        assertEquals(end, player.getEndTime());

        // dragged onto the right border, the left one stops at the 3 s minimum clip
        touch(cutView, MotionEvent.ACTION_DOWN, 62, cutView.getHeight() / 2f);
        // Starts at 62, just right of where the left border was released, and drags to the far
        // right edge.
        touch(cutView, MotionEvent.ACTION_MOVE, cutView.getWidth(), cutView.getHeight() / 2f);
        touch(cutView, MotionEvent.ACTION_UP, cutView.getWidth(), cutView.getHeight() / 2f);
        // The clip stops at 3000 ms; the delta of 100 allows for rounding between pixels and time.
        assertEquals(3000, player.getDuration(), 100);

        // the tips area opens the tips dialog
        activity.findViewById(R.id.layoutTips).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // next cuts into outCutVideo.mp4, the cut dialog shows its percentage, the result gets it once
        activity.findViewById(R.id.btn_next).performClick();
        // The output name is fixed, in the app's external files directory.
        String out = new File(activity.getExternalFilesDir(null), "outCutVideo.mp4").getAbsolutePath();
        // The cut dialog's text is read only after the result arrives, and must then end in a
        // percent sign.
        DartSide.waitFor(() -> !results.isEmpty());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString().endsWith("%"));
        assertEquals(out, results.get(0));
        assertTrue(activity.isFinishing());
        // Destroying the screen after it finished must not answer the result a second time, so the
        // size is checked after destroy.
        screen.destroy();
        assertEquals(1, results.size());
        // the shadows' extractor gives each track as one sample at time 0, inside the span
        byte[] both = new byte[DeviceMedia.VIDEO_SAMPLES.length + DeviceMedia.AUDIO_SAMPLES.length];
        System.arraycopy(DeviceMedia.VIDEO_SAMPLES, 0, both, 0, DeviceMedia.VIDEO_SAMPLES.length);
        System.arraycopy(DeviceMedia.AUDIO_SAMPLES, 0, both, DeviceMedia.VIDEO_SAMPLES.length, DeviceMedia.AUDIO_SAMPLES.length);
        // The output must equal the video samples followed by the audio samples.
        assertArrayEquals(both, Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void theHandlerCutsLateSpansAndVideosWithoutSoundAndReportsWhatItCannotRead() throws Exception {
        DartSide dart = new DartSide();
        File mute = new File(dart.activity.getCacheDir(), "mute.mp4");
        // A file holding only video samples, registered as a single video track, so the handler
        // has no audio track to copy.
        Files.write(mute.toPath(), DeviceMedia.VIDEO_SAMPLES);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mute.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 64, 64), DeviceMedia.VIDEO_SAMPLES);
        // A text file with no extractor track registered for it, which drives the error path.
        File notAVideo = new File(dart.activity.getCacheDir(), "notes.txt");
        Files.write(notAVideo.toPath(), "text".getBytes());
        String out = new File(dart.activity.getCacheDir(), "cut.mp4").getAbsolutePath();
        List<String> told = new ArrayList<>();
        VideoCutHandler handler = new VideoCutHandler(dart.activity);
        handler.setVideoCutFilePath(out);
        handler.setOnVideoCutListener(new OnVideoCutListener() {
            @Override
            public void onSuccess(String outPath) {
                told.add(outPath);
            }

            @Override
            public void onError() {
                told.add("error");
            }
        });

        // a span past 35 min (its microseconds exceed an int) of a video that has no audio track
        handler.setVideoFilePath(mute.getAbsolutePath());
        // The times are in milliseconds. 2_200_000 ms is 2_200_000_000 µs, which is past
        // Integer.MAX_VALUE of 2_147_483_647. The span is 15000 ms long.
        handler.start(2_200_000, 2_215_000);
        DartSide.waitFor(() -> told.size() == 1);
        assertEquals(List.of(out), told);
        // The output is just the video samples, because the source has no audio.
        assertArrayEquals(DeviceMedia.VIDEO_SAMPLES, Files.readAllBytes(new File(out).toPath()));

        handler.setVideoFilePath(notAVideo.getAbsolutePath());
        handler.start(0, 15000);
        DartSide.waitFor(() -> told.size() == 2);
        // The unreadable file adds one onError after the earlier success.
        assertEquals(List.of(out, "error"), told);
        // No dialog is left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlayerWithoutAProgressBarStillLoopsItsClip() throws Exception {
        // The player is built straight on an activity, with no progress bar attached.
        String path = DeviceMedia.video("v2.mp4", 2000, 64, 64);
        VideoPlayerView player = new VideoPlayerView(new DartSide().activity);
        List<Integer> positions = new ArrayList<>();
        player.setOnPlayerListener(new VideoPlayerView.OnPlayerListener() {
            @Override
            public void onPlaying(int currentTimeStamp, int totalTimeStamp) {
                positions.add(currentTimeStamp);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }
        });
        // Caps playback at 1000 ms of the 2000 ms video, so the clip must loop back halfway
        // through.
        player.setMaxTimeStamp(1000);
        player.setDataPath(path);
        // Two seconds of play lets the 200 ms timer report several positions; the test needs more
        // than three.
        play(2000);
        player.release();
        assertTrue(positions.size() > 3);
        // Every reported position stays at or below the 1000 ms cap, which shows the clip loops
        // instead of playing on.
        for (int position : positions) assertTrue(positions.toString(), position <= 1000);
    }

    @Test
    public void leavingWithoutACutGivesAnEmptyPath() throws Exception {
        String path = DeviceMedia.video("v20.mp4", 20000, 640, 360);
        DartSide dart = new DartSide();
        VideoCutUtils.startCutVideo(dart.activity, path, result);
        ActivityController<VideoCutActivity> screen = openedScreen(dart.activity);
        // Leaves without pressing next. After teardown the result must hold exactly one answer, an
        // empty string.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(List.of(""), results);
    }

    @Test
    public void startWithAListenerReportsTheCutAndAnUnreadableSourceShowsTheFailureToast() throws Exception {
        List<String> paths = new ArrayList<>();
        DartSide dart = new DartSide();
        // A content URI with no file behind it; only the media player shadow knows of it.
        String unreadable = "content://media/external/video/media/404";
        // Robolectric's MediaInfo takes a duration and a preparation delay: 20000 ms, ready at
        // once. The screen can therefore open and play even though the cut cannot read the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dart.activity, Uri.parse(unreadable)), new ShadowMediaPlayer.MediaInfo(20000, 0));
        VideoCutUtils.start(dart.activity, unreadable, new OnVideoCutListener() {
            @Override
            public void onSuccess(String outPath) {
                paths.add(outPath);
            }

            @Override
            public void onError() {
            }
        });
        ActivityController<VideoCutActivity> screen = openedScreen(dart.activity);
        screen.get().findViewById(R.id.btn_next).performClick();
        DartSide.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the screen's cut-failure text.
        assertEquals("视频剪辑失败~", ShadowToast.getTextOfLatestToast());
        // The failed cut does not call onSuccess.
        assertTrue(paths.isEmpty());
        screen.pause().stop().destroy();
        // Destroying afterwards gives the listener one empty path, as in the back case.
        assertEquals(List.of(""), paths);
    }
}
