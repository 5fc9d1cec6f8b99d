/*
 * Tests the media picker flows that SelectMediaUtils and SelectVideoUtils start, against a fake
 * MediaStore holding two images and two videos. Each start records a launch intent on the
 * Dart-side activity. picker() builds PictureSelectorActivity from that intent and idles the
 * looper so the list loads. Taps and back presses are then checked on two outputs: the
 * MethodChannel.Result collects into results, and the listener records the first chosen path, or
 * "cancel", into heard.
 */
package com.quaritor.media.ls_media_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.quaritor.media.ls_media_selector.utils.SelectMediaUtils;
import com.quaritor.media.ls_media_selector.utils.SelectVideoUtils;
import com.quaritor.photo_app.DartSide;
import com.quaritor.photo_app.MediaStoreProvider;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectMediaTest {
    private final List<Object> results = new ArrayList<>();
    private final List<Object> heard = new ArrayList<>();
    private final MethodChannel.Result result = DartSide.successesInto(results);
    /**
     * Records only the first item's path, so each tap test expects exactly one path in heard.
     */
    private final OnResultCallbackListener<LocalMedia> listener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> list) {
            heard.add(list.get(0).getPath());
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }
    };
    private DartSide dart;

    @Before
    public void deviceMedia() {
        MediaStoreProvider store = MediaStoreProvider.register();
        // The last addMedia argument decides the order, newest first: b.png 400, five.mp4 300,
        // two.mp4 200, a.jpg 100. That puts five.mp4 at adapter position 1. The videos also get
        // 5000 and 2000 in the fourth argument.
        int image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        int video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        store.addMedia("/sdcard/DCIM/a.jpg", "image/jpeg", image, 0, 100);
        store.addMedia("/sdcard/DCIM/b.png", "image/png", image, 0, 400);
        store.addMedia("/sdcard/DCIM/five.mp4", "video/mp4", video, 5000, 300);
        store.addMedia("/sdcard/DCIM/two.mp4", "video/mp4", video, 2000, 200);
        dart = new DartSide();
    }

    private PictureSelectorActivity picker() {
        // The start only records an intent, and Robolectric does not launch started activities
        // itself, so the picker is built here from that intent.
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, intent).setup().get();
        // Idles so that the media load queued during setup finishes before the list is read.
        DartSide.idle();
        return picker;
    }


    @Test
    public void startListsAllMediaNewestFirstAndHandsOnTheTappedPath() {
        SelectMediaUtils.start(dart.activity, result, listener);
        PictureSelectorActivity picker = picker();
        RecyclerView list = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        // All four items are listed, images and videos alike.
        assertEquals(4, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("/sdcard/DCIM/five.mp4"), results);
        assertEquals(List.of("/sdcard/DCIM/five.mp4"), heard);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void startOneListsOnlyVideosOfThreeSecondsUnderItsTitle() {
        SelectVideoUtils.startOne(dart.activity, result, listener);
        PictureSelectorActivity picker = picker();
        RecyclerView list = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        // Only five.mp4 is left: two.mp4 has 2000 in its fourth argument, below the three-second
        // floor the test name states, and the images are not videos.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("最近项目", ((TextView) picker.findViewById(com.luck.picture.lib.R.id.picture_title)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This test checks only the Dart result; heard is not compared.
        assertEquals(List.of("/sdcard/DCIM/five.mp4"), results);
    }

    @Test
    public void backHandsNullToTheResultAndCancelToTheListener() {
        SelectVideoUtils.startOne(dart.activity, result, listener);
        PictureSelectorActivity picker = picker();
        picker.onBackPressed();
        // Back gives the Dart result exactly one answer, null, while the listener gets the cancel.
        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertEquals(List.of("cancel"), heard);
        assertTrue(picker.isFinishing());
    }
}
