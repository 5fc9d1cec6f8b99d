/*
 * Opens the portrait editor and drives it the way a user would. openPage registers a fake person
 * video and three backgrounds: a wide image, a video and a tall image. It also makes DartSide
 * answer startPicPortrait with a green 10x30 PNG. It then waits until the loading dialog has
 * closed and the background image is set. The tests click the page's buttons, tap backgrounds in
 * the list, send touches to the LsVideoProtrait view and read private fields by reflection. Calls
 * to Dart are checked through platformCalls, platformMethods, answers and pending. The submit
 * tests reach the merge step and read its inputs from log lines tagged "dddd".
 */
package com.quaritor.media.ls_video_portrait.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.quaritor.media.ls_video_portrait.R;
import com.quaritor.media.ls_video_portrait.handlers.MattingHandler;
import com.quaritor.photo_app.DartSide;
import com.quaritor.photo_app.DeviceMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The portrait editor page, created as the platform view "VideoProtraitView" through the start. */
@RunWith(RobolectricTestRunner.class)
public class VideoProtraitPageViewTest {
    private DartSide dart;
    private LsVideoProtrait protrait;
    private String personVideo;

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * getDeclaredField searches only the target's own class, not its superclasses.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }


    private void draw() {
        draw(protrait);
    }

    private static void draw(View view) {
        // Each side is at least 1 px because createBitmap rejects a zero size, which a view that
        // is not yet laid out would have.
        view.draw(new Canvas(solid(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), 0)));
    }

    /** Draws a shown, laid-out layer and the person layer, as the window does; true once the layer shows width:height. */
    private boolean shows(View layer, int width, int height) {
        // Returns false while any layout is pending, so polling waits until the new size has
        // settled.
        if (layer.getVisibility() != View.VISIBLE || layer.isLayoutRequested() || protrait.isLayoutRequested()) return false;
        draw(layer);
        draw();
        // Compares aspect ratios by cross-multiplying ints: for 2:1, a 400x200 layer gives 400*1
        // == 200*2.
        return layer.getWidth() > 0 && layer.getWidth() * height == layer.getHeight() * width;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        protrait.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps a background, half a second after the last tap: the list ignores quicker taps. */
    private void choose(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = dart.activity.findViewById(R.id.bgRecyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void click(int id) {
        dart.activity.findViewById(id).performClick();
        DartSide.idle();
    }

    @Before
    public void openPage() throws Exception {
        // Every media player source reports 2000 ms, so the person video and the background video
        // both look playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        personVideo = DeviceMedia.video("person.mp4", 2000, 32, 48);
        File bgImage = new File(new File(personVideo).getParentFile(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(bgImage)) {
            // The 40x20 image is the 2:1 background; tall.png below is 1:2.
            solid(40, 20, 0xff2266aa).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File tallImage = new File(bgImage.getParentFile(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(tallImage)) {
            solid(20, 40, 0xffaa6622).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String bgVideo = DeviceMedia.video("bg.mp4", 2000, 40, 20);
        Map<String, Object> imageBg = new HashMap<>();
        imageBg.put("name", "image");
        imageBg.put("thumbImgUrl", bgImage.getAbsolutePath());
        imageBg.put("colorValue", "#FF0000");
        imageBg.put("type", 1);
        imageBg.put("url", bgImage.getAbsolutePath());
        // The video and tall entries copy the image entry and change only what differs.
        Map<String, Object> videoBg = new HashMap<>(imageBg);
        videoBg.put("name", "video");
        videoBg.put("type", 0);
        videoBg.put("url", bgVideo);
        Map<String, Object> tallBg = new HashMap<>(imageBg);
        tallBg.put("url", tallImage.getAbsolutePath());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(10, 30, 0xff00ff00).compress(Bitmap.CompressFormat.PNG, 100, png);
        dart = new DartSide();
        // This base64 PNG is the answer to startPicPortrait and becomes the 10x30 person bitmap.
        dart.answers.put("startPicPortrait", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));

        Map<String, Object> params = new HashMap<>();
        params.put("jsonListBg", JSON.toJSONString(List.of(imageBg, videoBg, tallBg)));
        params.put("videoFilePath", personVideo);
        Map<String, Object> create = new HashMap<>();
        create.put("id", 1);
        create.put("viewType", "VideoProtraitView");
        create.put("params", params);
        // The create call answers with the view id it was given, 1.
        assertEquals(1, dart.call("flutter/platform_views", "create", create));

        protrait = dart.activity.findViewById(R.id.lsVideoProtrait);
        BgImageView bgImageView = dart.activity.findViewById(R.id.bgImageView);
        // Waits for both the dialog to close and the background image to load, so every test
        // starts from a settled page.
        DartSide.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && bgImageView.getDrawable() != null);
        // One draw so the page has drawn its items before any touch.
        draw();
    }

    @Test
    public void showsTheMattedPersonInOneItemOverTheImageBackground() throws Exception {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dart.platformMethods().contains("startPicPortrait"));
        Bitmap person = (Bitmap) field(protrait, "resBitmap");
        assertEquals(10, person.getWidth());
        assertEquals(30, person.getHeight());
        // There is one person item before any copy.
        assertEquals(1, protrait.getList().size());
        assertEquals(View.VISIBLE, dart.activity.findViewById(R.id.bgImageView).getVisibility());
    }

    @Test
    public void copyAddsItemsUpToTheLimitThenToasts() {
        click(R.id.btnCopy);
        assertEquals(2, protrait.getList().size());
        // After the first copy, five more clicks stop at six items: one original and five copies.
        for (int i = 0; i < 5; i++) click(R.id.btnCopy);
        assertEquals(6, protrait.getList().size());
        // The last platform call carries the copy-limit toast text.
        assertEquals("最多只能复制5个哦~", dart.platformCalls.get(dart.platformCalls.size() - 1).arguments);
    }

    @Test
    public void moveSetsTheCopysEndAndCancelRestoresIt() {
        LsVideoProtrait.Item item = protrait.getList().get(0);
        // Copied so the later checks compare against the values from before any move.
        RectF start = new RectF(item.getRectF());
        click(R.id.btnMove);
        click(R.id.btnMoveEnd);
        LsVideoProtrait.Item copy = item.getAnimItem();
        assertNotNull(copy);
        float x = copy.getRectF().centerX();
        float y = copy.getRectF().centerY();
        // The drag starts at the copy's centre, so it moves the copy and not the item.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 20, y + 10);
        touch(MotionEvent.ACTION_UP, x + 20, y + 10);
        // The copy's left follows the 20 px drag, and the original keeps its rect.
        assertEquals(start.left + 20, copy.getRectF().left, 0.5f);
        assertEquals(start, item.getRectF());

        click(R.id.btnMoveCancel);
        // Cancel drops the end copy and leaves the item where it began.
        assertNull(item.getAnimItem());
        assertEquals(start, item.getRectF());
    }

    @Test
    public void tappingTheVideoBackgroundPlaysItSizedAndAgainOnANewSurface() throws Exception {
        choose(1);
        VideoSufaceView videoView = dart.activity.findViewById(R.id.videoSufaceView);
        MediaPlayer player = (MediaPlayer) field(videoView, "mediaPlayer");
        DartSide.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(View.GONE, dart.activity.findViewById(R.id.bgImageView).getVisibility());

        // the surface is sized to the video's 2:1 scaled to cover the view
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 40);
        // The shadow player reports no video size, so bg.mp4's 40x20 is set on it before the size
        // is recomputed.
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 20);
        videoView.changeVideoSize();
        // The smaller ratio makes the video cover the view. For a 400x400 view, max = min(0.1,
        // 0.05) = 0.05, so the surface becomes 800x400 and overflows the view's width.
        float max = Math.min(40f / videoView.getWidth(), 20f / videoView.getHeight());
        ViewGroup.LayoutParams surface = ((View) field(videoView, "surfaceView")).getLayoutParams();
        assertEquals((int) Math.ceil(40 / max), surface.width);
        assertEquals((int) Math.ceil(20 / max), surface.height);

        // the app leaves and comes back: the surface is destroyed and made again
        videoView.surfaceDestroyed(null);
        videoView.changeVideoSize();
        videoView.surfaceCreated(null);
        // The field is read again because a new player is expected after the surface is made
        // again.
        MediaPlayer again = (MediaPlayer) field(videoView, "mediaPlayer");
        DartSide.waitFor(again::isPlaying);
        assertTrue(again.isPlaying());
    }

    @Test
    public void deletingTheSelectedItemLeavesMoveModeOnOneInTheList() throws Exception {
        click(R.id.btnCopy);
        RectF first = protrait.getList().get(0).getRectF();
        // A tap just inside the first item's top-right corner deletes it, taking the list from two
        // items to one.
        touch(MotionEvent.ACTION_DOWN, first.right - 1, first.top + 1);
        touch(MotionEvent.ACTION_UP, first.right - 1, first.top + 1);
        assertEquals(1, protrait.getList().size());
        click(R.id.btnMove);
        // Move mode must pick an item that is still in the list, not the one just deleted.
        assertTrue(protrait.getList().contains(field(protrait, "selectedItem")));
    }

    @Test
    public void backgroundThumbnailsAreAskedAtTheRowsSize() {
        RecyclerView list = dart.activity.findViewById(R.id.bgRecyclerView);
        View image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView);
        // Glide keeps its request on the view under this tag; its string form includes the
        // thumbnail URL.
        String request = String.valueOf(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        // The URL must carry imageView2 parameters with a positive width and height and a quality
        // of 80.
        assertTrue(request, request.matches(".*\\?imageView2/1/w/[1-9]\\d*/h/[1-9]\\d*/q/80.*"));
    }

    @Test
    public void anUnreadableVideoReportsNoFirstFrame() throws Exception {
        // The retriever shadow throws for this path, so reading the first frame fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/gone.mp4"), new IllegalArgumentException());
        List<Object[]> heard = new ArrayList<>();
        new MattingHandler(dart.activity).mattingFristPictureByVideo(null, "/sdcard/gone.mp4", (bitmap, flag) -> heard.add(new Object[]{bitmap, flag}));
        DartSide.waitFor(() -> !heard.isEmpty());
        assertEquals(1, heard.size());
        // The callback still fires exactly once, with a null bitmap; the flag is not checked.
        assertNull(heard.get(0)[0]);
    }

    @Test
    public void eachBackgroundIsFittedIntoThePagesFullArea() throws Exception {
        BgImageView image = dart.activity.findViewById(R.id.bgImageView);
        VideoSufaceView video = dart.activity.findViewById(R.id.videoSufaceView);
        // The wide image shows at 2:1. Its size is saved to compare after the other backgrounds
        // have been shown.
        DartSide.waitFor(() -> shows(image, 2, 1));
        int width = image.getWidth();
        int height = image.getHeight();
        // the tall image, the video (its size is unknown to the shadows: it keeps the full area), the first image again
        choose(2);
        DartSide.waitFor(() -> shows(image, 1, 2));
        choose(1);
        DartSide.waitFor(() -> video.getVisibility() == View.VISIBLE);
        choose(0);
        DartSide.waitFor(() -> shows(image, 2, 1));
        // After the tall image and the video, the first image returns at its earlier size, which
        // is also the page's own size.
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        assertEquals(width, protrait.getWidth());
        assertEquals(height, protrait.getHeight());
    }

    @Test
    public void backAsksThenCallsBack() {
        click(R.id.btnBack);
        // Confirming in the dialog is what sends onClickCallBack to Dart.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        DartSide.idle();
        assertTrue(dart.platformMethods().contains("onClickCallBack"));
    }

    @Test
    public void submitThatFlutterRefusesMergesNothing() {
        // When isCanSubmit answers false, the page must stop before uploadVideo.
        dart.answers.put("isCanSubmit", false);
        click(R.id.btnSubmit);
        assertTrue(dart.platformMethods().contains("onSubmit"));
        assertTrue(dart.platformMethods().contains("isCanSubmit"));
        assertFalse(dart.platformMethods().contains("uploadVideo"));
    }

    @Test
    public void submitUploadsMatsAndMerges() throws Exception {
        String mask = DeviceMedia.video("mask.mp4", 2000, 32, 48);
        DeviceMedia.avcCodecs(32, 48);
        dart.answers.put("isCanSubmit", true);
        dart.answers.put("startVideoPortrait", mask);
        click(R.id.btnSubmit);
        // uploadVideo is left pending so the test decides when it answers; its argument is the
        // person video's path.
        assertTrue(dart.pending.containsKey("uploadVideo"));
        assertEquals(personVideo, dart.platformCalls.get(dart.platformCalls.size() - 1).arguments);

        Map<String, Object> progress = new HashMap<>();
        progress.put("progress", 5);
        progress.put("total", 10);
        // Progress of 5 out of 10 shows as "50% " in the mask loading dialog, trailing space
        // included.
        assertEquals("", dart.call("ls_video_portrait", "uploadVideoProgress", progress));
        TextView maskLoading = ShadowDialog.getLatestDialog().findViewById(R.id.textViewMaskLoading);
        assertEquals("50% ", maskLoading.getText().toString());

        // Answering the upload with a URL moves the page on to startVideoPortrait.
        dart.pending.remove("uploadVideo").success("https://x.y/person.mp4");
        DartSide.idle();
        assertTrue(dart.platformMethods().contains("startVideoPortrait"));
        // Robolectric's codec shadows give no output Image, so the person video's decode stops
        // inside the merge (see README): the page is checked up to mergeVideo and its inputs.
        DartSide.waitFor(() -> mergeLog("bgType:") != null);
        // The merge log reports a width, a height and bgType 1, which is the image background
        // selected at setup.
        assertTrue(mergeLog("bgType:").matches(".*videoWidth:\\d+ +videoHeight:\\d+ +bgType:1"));
        assertTrue(mergeLog("peopleVideoFilePath:").endsWith(":" + personVideo));
        // More than 20 characters after the key shows that a real mask path was logged, not an
        // empty value.
        assertTrue(mergeLog("peopleMaskVideoFilePath:").length() > "peopleMaskVideoFilePath:".length() + 20);
    }

    @Test
    public void submitThatFlutterFailsToUploadOrMatEndsInAMergeError() {
        dart.answers.put("isCanSubmit", true);
        click(R.id.btnSubmit);
        // Even after the upload fails, the page still calls startVideoPortrait. Only after that
        // call also gets no answer does it report onVideoMergeError.
        dart.pending.remove("uploadVideo").error("upload", "failed", null);
        DartSide.idle();
        dart.pending.remove("startVideoPortrait").notImplemented();
        DartSide.idle();
        assertTrue(dart.platformMethods().contains("onVideoMergeError"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String mergeLog(String key) {
        // Returns the first "dddd" line that contains the key, or null while none has been logged;
        // waitFor polls on that null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dddd")) {
            if (item.msg.contains(key)) return item.msg;
        }
        return null;
    }
}
