/*
 * Tests the ls_video_portrait plugin's channel methods and its media helpers. It covers saving a
 * video into the gallery through a fake MediaStore, the compressor and decoder running over
 * DeviceMedia's fake tracks and codecs, the web view URL formatter, and the bitmap to YUV
 * conversion. Channel calls go through DartSide. The codec tests poll their listener callbacks
 * with waitFor because that work ends asynchronously.
 */
package com.quaritor.media.ls_video_portrait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaCodecInfo;
import android.provider.MediaStore;

import com.quaritor.media.ls_video_portrait.handlers.BitmapToBuffer;
import com.quaritor.media.ls_video_portrait.handlers.LsVideoCompressor;
import com.quaritor.media.ls_video_portrait.handlers.LsVideoDecoder;
import com.quaritor.media.ls_video_portrait.handlers.LsVideoEncoder;
import com.quaritor.photo_app.DartSide;
import com.quaritor.photo_app.DeviceMedia;
import com.quaritor.photo_app.MediaStoreProvider;

import io.flutter.plugins.webviewflutter.WebViewUrlFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LsVideoPortraitPluginTest {

    @Test
    public void canUseVideoPortraitAnswersEmptyOnThisSdk() {
        // On the SDK Robolectric runs here, the expected answer is an empty string.
        assertEquals("", new DartSide().call("ls_video_portrait", "canUseVideoPortrait", null));
    }

    @Test
    public void saveVideoCopiesIntoTheGalleryAndFailsWhenRefused() throws Exception {
        MediaStoreProvider store = MediaStoreProvider.register();
        DartSide dart = new DartSide();
        File video = new File(dart.activity.getCacheDir(), "clip.mp4");
        // The content does not need to be a real video, because saveVideo is checked as a
        // byte-for-byte copy.
        byte[] bytes = "not really a video".getBytes();
        Files.write(video.toPath(), bytes);
        Map<String, Object> args = new HashMap<>();
        args.put("videoPath", video.getAbsolutePath());
        args.put("folderName", "MyAlbum");

        // Success and refusal come back as the strings "1" and "0".
        assertEquals("1", dart.call("ls_video_portrait", "saveVideo", args));
        try (Cursor cursor = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "relative_path", "is_pending", "mime_type"}, null, null, null)) {
            cursor.moveToFirst();
            // The folderName ends up under DCIM as the entry's relative path.
            assertEquals("DCIM/MyAlbum", cursor.getString(1));
            // An is_pending of 0 means the entry was published after the write.
            assertEquals(0, cursor.getInt(2));
            assertEquals("video/*", cursor.getString(3));
            try (FileInputStream in = new FileInputStream(cursor.getString(0))) {
                // The gallery file holds exactly the source bytes.
                assertArrayEquals(bytes, in.readAllBytes());
            }
        }

        // Makes the provider refuse inserts, so the same request now answers "0".
        store.refuseInsert = true;
        assertEquals("0", dart.call("ls_video_portrait", "saveVideo", args));
    }

    @Test
    public void uploadVideoProgressAnswersEmptyWithNoViewOpen() {
        Map<String, Object> args = new HashMap<>();
        args.put("progress", 5);
        args.put("total", 10);
        // With no portrait page open, the call still answers an empty string.
        assertEquals("", new DartSide().call("ls_video_portrait", "uploadVideoProgress", args));
    }

    /** Starts a compression whose reported path lands in saved[index]. */
    private static void compress(String video, String out, String[] saved, int index) {
        // Each call writes into its own slot, so two runs of the shared getInstance() compressor
        // can be told apart. An empty string in a slot means failure, as the last case shows.
        LsVideoCompressor.getInstance().start(RuntimeEnvironment.getApplication(), video, out, new LsVideoEncoder.OnEncodeListener() {
            @Override
            public void onProgress(long currentTimeUs) {
            }

            @Override
            public void onSuccess(String savePath) {
                saved[index] = savePath;
            }
        });
    }

    @Test
    public void compressorReencodesDeviceVideosSideBySideAndReportsAnUnwritableOutput() throws Exception {
        String video = DeviceMedia.video("c.mp4", 1000, 16, 16);
        // Registers codecs at the video's own 16x16 size, which the compressor needs to re-encode
        // it.
        DeviceMedia.avcCodecs(16, 16);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Two outputs from one source, both started before any wait. This checks that concurrent
        // runs do not swap or mix their outputs.
        String[] outs = {new File(dir, "compressed1.mp4").getAbsolutePath(), new File(dir, "compressed2.mp4").getAbsolutePath()};
        String[] saved = new String[3];
        compress(video, outs[0], saved, 0);
        compress(video, outs[1], saved, 1);
        DartSide.waitFor(() -> saved[0] != null && saved[1] != null);
        for (int i = 0; i < 2; i++) {
            assertEquals(outs[i], saved[i]);
            // the pass-through codecs hand the frame on as it was; the audio is copied after it
            assertEquals("video-track-samplesaudio-track-samples", new String(Files.readAllBytes(new File(outs[i]).toPath())));
        }

        // The parent folders do not exist, so the output cannot be written and onSuccess reports
        // an empty string.
        compress(video, new File(dir, "no/such/folder/out.mp4").getAbsolutePath(), saved, 2);
        DartSide.waitFor(() -> saved[2] != null);
        assertEquals("", saved[2]);
    }

    @Test
    public void decoderHandsOnEveryFrameAndReadsTheMaxInputSize() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d.mp4");
        Files.write(file.toPath(), DeviceMedia.VIDEO_SAMPLES);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 16, 16);
        // Duration and max input size are set on the track's format. The decoder must read 4096
        // back from KEY_MAX_INPUT_SIZE.
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, DeviceMedia.VIDEO_SAMPLES);
        DeviceMedia.avcCodecs(16, 16);
        LsVideoDecoder decoder = new LsVideoDecoder(RuntimeEnvironment.getApplication(), file.getAbsolutePath(), LsVideoDecoder.DecodeType.VIDEO);
        List<String> frames = new ArrayList<>();
        boolean[] done = {false};
        decoder.setOnVideoDecodeBufferListener(new LsVideoDecoder.OnVideoDecodeListener<ByteBuffer>() {
            @Override
            public void onStart(MediaFormat mediaFormat, int videoWidth, int videoHeight, long videoTimeUs) {
            }

            @Override
            public void onSuccess(long timeUs) {
                done[0] = true;
            }

            @Override
            public void onDecode(ByteBuffer frame, int sampleSize, int frameIndex, long sampleTime) {
                byte[] bytes = new byte[sampleSize];
                // Reads exactly sampleSize bytes from the frame's current position.
                frame.get(bytes);
                frames.add(new String(bytes));
            }
        });
        decoder.start();
        DartSide.waitFor(() -> done[0]);
        // The track has one sample, so there is one decoded frame, with its bytes unchanged.
        assertEquals(List.of("video-track-samples"), frames);
        assertEquals(4096, decoder.getMaxOutSize());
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
        // A 4x2 frame has 8 luma bytes plus one U and one V per 2x2 block: 8 + 2 + 2 = 12 bytes.
        byte[] planar = BitmapToBuffer.Companion.getNV12(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, 4, 2, red);
        assertEquals(12, planar.length);
        for (int i = 0; i < 8; i++) assertEquals(82, planar[i] & 0xff);
        // In the planar layout both U bytes (8, 9) come before both V bytes (10, 11).
        assertEquals(90, planar[8] & 0xff);
        assertEquals(90, planar[9] & 0xff);
        assertEquals(240, planar[10] & 0xff);
        assertEquals(240, planar[11] & 0xff);

        byte[] semi = BitmapToBuffer.Companion.getNV12(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, 4, 2, red);
        // In the semi-planar layout Y fills 0..7, and chroma from 8 on alternates U, V, U, V.
        assertEquals(82, semi[7] & 0xff);
        assertEquals(90, semi[8] & 0xff);
        assertEquals(240, semi[9] & 0xff);
        assertEquals(90, semi[10] & 0xff);
        assertEquals(240, semi[11] & 0xff);
    }
}
