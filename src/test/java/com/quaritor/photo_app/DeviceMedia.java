/*
 * Registers one video file with Robolectric's media shadows so that extractor, player, metadata
 * retriever and codec lookups all find it. video writes a small file under the cache dir and keys
 * every registration by its path. For the player that key is the Uri form of the path. It
 * registers a video and an audio track with durations, width, height and duration metadata, and
 * opaque frames. avcCodecs separately registers an AVC decoder and encoder that copy input to
 * output, plus a codec-list entry that lets encoder lookups for that size succeed.
 */
package com.quaritor.photo_app;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A video registered as the device's media through Robolectric's media shadows. */
public class DeviceMedia {
    public static final byte[] VIDEO_SAMPLES = "video-track-samples".getBytes();
    public static final byte[] AUDIO_SAMPLES = "audio-track-samples".getBytes();

    /** A video of durationMs, width x height, with a video and an audio track and a frame each second. */
    public static String video(String name, int durationMs, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes real bytes so the path exists on disk for code that opens or checks the file
        // before reading it.
        Files.write(file.toPath(), VIDEO_SAMPLES);
        String path = file.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);

        MediaFormat video = MediaFormat.createVideoFormat("video/avc", width, height);
        // Durations here are in microseconds, computed in long: 3000 ms gives 3,000,000.
        video.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        ShadowMediaExtractor.addTrack(source, video, VIDEO_SAMPLES);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        ShadowMediaExtractor.addTrack(source, audio, AUDIO_SAMPLES);

        // The player's registry is keyed by a context and Uri data source, not the plain path used
        // above, so the same file is registered a second time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));

        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        // The 1 µs frame falls between the loop's 0 µs and 1,000,000 µs frames, and its own color
        // tells it apart from the black 0 µs frame.
        ShadowMediaMetadataRetriever.addFrame(path, 1, firstFrame(width, height));
        // The bound is inclusive: 2500 ms gives frames at 0, 1000 and 2000 ms, and 3000 ms adds a
        // fourth at 3000.
        for (long ms = 0; ms <= durationMs; ms += 1000) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The color depends on the time so that frames differ: 1000 ms gives 40000, or 0x9C40,
            // under full alpha, i.e. 0xff009c40.
            frame.eraseColor(0xff000000 | (int) (ms * 40));
            // Frame times are keyed in microseconds, the same unit as the durations above.
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        }
        return path;
    }

    /** An AVC decoder and encoder that pass frames of width x height through. */
    public static void avcCodecs(int width, int height) {
        // A YUV 4:2:0 frame takes 1.5 bytes per pixel: 1280 x 720 gives 1,382,400 bytes, used as
        // both the input and output buffer size.
        int frameSize = width * height * 3 / 2;
        // The codec copies each input buffer into the output unchanged, so decoded and re-encoded
        // frames keep their bytes.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", width, height);
        // Only this encoder entry goes into the codec list, with semi-planar YUV 4:2:0 as its
        // color format, so encoder searches by format and color can match it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
    }

    /** The frame at 1 us, the one the first-frame lookups ask for. */
    private static Bitmap firstFrame(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff336699);
        return frame;
    }
}
