package com.quaritor.media.ls_video_portrait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.provider.MediaStore;

import com.quaritor.media.ls_video_portrait.handlers.BitmapToBuffer;
import com.quaritor.media.ls_video_portrait.handlers.LsVideoCompressor;
import com.quaritor.media.ls_video_portrait.handlers.LsVideoEncoder;
import com.quaritor.photo_app.DartSide;
import com.quaritor.photo_app.DeviceMedia;
import com.quaritor.photo_app.MediaStoreProvider;

import io.flutter.plugins.webviewflutter.WebViewUrlFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LsVideoPortraitPluginTest {

    @Test
    public void canUseVideoPortraitAnswersEmptyOnThisSdk() {
        assertEquals("", new DartSide().call("ls_video_portrait", "canUseVideoPortrait", null));
    }

    @Test
    public void saveVideoCopiesIntoTheGalleryAndFailsWhenRefused() throws Exception {
        MediaStoreProvider store = MediaStoreProvider.register();
        DartSide dart = new DartSide();
        File video = new File(dart.activity.getCacheDir(), "clip.mp4");
        byte[] bytes = "not really a video".getBytes();
        Files.write(video.toPath(), bytes);
        Map<String, Object> args = new HashMap<>();
        args.put("videoPath", video.getAbsolutePath());
        args.put("folderName", "MyAlbum");

        assertEquals("1", dart.call("ls_video_portrait", "saveVideo", args));
        try (Cursor cursor = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "relative_path", "is_pending", "mime_type"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("DCIM/MyAlbum", cursor.getString(1));
            assertEquals(0, cursor.getInt(2));
            assertEquals("video/*", cursor.getString(3));
            try (FileInputStream in = new FileInputStream(cursor.getString(0))) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
        }

        store.refuseInsert = true;
        assertEquals("0", dart.call("ls_video_portrait", "saveVideo", args));
    }

    @Test
    public void uploadVideoProgressAnswersEmptyWithNoViewOpen() {
        Map<String, Object> args = new HashMap<>();
        args.put("progress", 5);
        args.put("total", 10);
        assertEquals("", new DartSide().call("ls_video_portrait", "uploadVideoProgress", args));
    }

    @Test
    public void compressorReencodesADeviceVideo() throws Exception {
        String video = DeviceMedia.video("c.mp4", 1000, 16, 16);
        DeviceMedia.avcCodecs(16, 16);
        String out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "compressed.mp4").getAbsolutePath();
        String[] saved = {null};
        LsVideoCompressor.getInstance().start(RuntimeEnvironment.getApplication(), video, out, new LsVideoEncoder.OnEncodeListener() {
            @Override
            public void onProgress(long currentTimeUs) {
            }

            @Override
            public void onSuccess(String savePath) {
                saved[0] = savePath;
            }
        });
        DartSide.waitFor(() -> saved[0] != null);
        assertEquals(out, saved[0]);
        assertTrue(new File(out).length() > 0);
    }

    @Test
    public void webViewUrlFormatMakesAbsolutePathsFileUrls() {
        assertEquals("file:///a/b.html", WebViewUrlFormat.format("/a/b.html"));
        assertEquals("https://x.y/z", WebViewUrlFormat.format("https://x.y/z"));
        assertNull(WebViewUrlFormat.format(null));
    }

    @Test
    public void nv12PutsYUAndVWhereEachLayoutWantsThem() {
        // pure red: Y 82, U 90, V 240 (BT.601)
        Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        byte[] planar = BitmapToBuffer.Companion.getNV12(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, 4, 2, red);
        assertEquals(12, planar.length);
        for (int i = 0; i < 8; i++) assertEquals(82, planar[i] & 0xff);
        assertEquals(90, planar[8] & 0xff);
        assertEquals(90, planar[9] & 0xff);
        assertEquals(240, planar[10] & 0xff);
        assertEquals(240, planar[11] & 0xff);

        byte[] semi = BitmapToBuffer.Companion.getNV12(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, 4, 2, red);
        assertEquals(82, semi[7] & 0xff);
        assertEquals(90, semi[8] & 0xff);
        assertEquals(240, semi[9] & 0xff);
        assertEquals(90, semi[10] & 0xff);
        assertEquals(240, semi[11] & 0xff);
    }
}
