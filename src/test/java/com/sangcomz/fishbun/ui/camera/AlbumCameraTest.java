/*
 * Tests the album camera screen and the preview it opens, with real clicks on their views.
 * takePicture presses the shutter and, because capture completes off the main thread, polls for up
 * to about 5 s while idling the looper until the camera starts another activity. The tests check
 * that the toggle switches between the front and back selectors and that the photo is a JPEG under
 * the album cache dir. They check that a missing permission is requested first and the camera
 * works once it is granted. They check that the preview reports crop and commit both to Dart and
 * to ImagePicker observers, and that each close button finishes its screen.
 */
package com.sangcomz.fishbun.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.camera.core.CameraSelector;

import com.quaritor.ls_album.R;
import com.quaritor.photo_app.DartSide;
import com.yalantis.ucrop2.util.ImagePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumCameraTest {


    private static Intent takePicture(CameraPreviewActivity camera) throws InterruptedException {
        camera.findViewById(R.id.iv_take).performClick();
        Intent[] next = {null};
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in next
        // instead of asking again; next stays null if nothing starts in time.
        DartSide.waitFor(() -> (next[0] = shadowOf(camera).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void cameraTakesAJpegAndOpensThePreviewWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();

        camera.findViewById(R.id.iv_toggle).performClick();
        // The selector is compared by identity with the CameraSelector constants.
        assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, camera.getController().getCameraSelector());
        camera.findViewById(R.id.iv_toggle).performClick();
        assertSame(CameraSelector.DEFAULT_BACK_CAMERA, camera.getController().getCameraSelector());

        Intent preview = takePicture(camera);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File photo = new File(((Uri) preview.getParcelableExtra("uri")).getPath());
        assertEquals(new File(camera.getExternalCacheDir(), "album"), photo.getParentFile());
        try (FileInputStream in = new FileInputStream(photo)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so these two bytes show the file is a
            // JPEG.
            byte[] head = in.readNBytes(2);
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    @Test
    public void withoutThePermissionTheCameraAsksAndBindsOnceItIsGranted() throws Exception {
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        // Without the permission, creating the screen already requests it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // Removes the intent for the permission request so the assertNull below sees only what the
        // shutter click starts.
        shadowOf(camera).getNextStartedActivity(); // the permission request
        camera.findViewById(R.id.iv_take).performClick();
        // Gives background capture work time to run before the looper drains; nothing may start,
        // and the shutter must stay usable.
        Thread.sleep(200);
        DartSide.idle();
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertTrue(camera.findViewById(R.id.iv_take).isEnabled());

        // the user grants it in the system dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PreviewActivity.class.getName(), takePicture(camera).getComponent().getClassName());
    }

    @Test
    public void previewCropsCommitsAndClosesBothScreens() throws Exception {
        // The DartSide is created first so its recording handler is in place when the preview
        // sends its calls toward Dart.
        DartSide dart = new DartSide();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraPreviewActivity> cameraScreen = Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        Intent intent = takePicture(cameraScreen.get());
        Uri photo = intent.getParcelableExtra("uri");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Drains the work the preview posted while starting, before any click.
        DartSide.idle();

        List<Object[]> told = new ArrayList<>();
        // The observer records each status and Uri; it is removed under the same key at the end so
        // it does not stay registered for other tests.
        ImagePicker.getInstance().addObservable("test", (status, uri) -> told.add(new Object[]{status, uri}));

        // clip: Flutter hears clickCutImage and the cropped file becomes the shown image
        preview.findViewById(R.id.iv_clip).performClick();
        DartSide.idle();
        assertEquals(List.of("clickCutImage"), dart.platformMethods());
        // Status 1 reports the crop, with a new Uri different from the photo's.
        assertEquals(1, told.get(0)[0]);
        Uri cropped = (Uri) told.get(0)[1];
        assertNotEquals(photo, cropped);
        // The cropped file is expected to keep the photo's byte length.
        assertEquals(new File(photo.getPath()).length(), new File(cropped.getPath()).length());

        // commit: Flutter hears clickSubmitButton, the loading view shows, ImagePicker gets 0 and the uri
        preview.findViewById(R.id.iv_commit).performClick();
        DartSide.idle();
        assertEquals(List.of("clickCutImage", "clickSubmitButton"), dart.platformMethods());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.loading_root).getVisibility());
        // Commit reports status 0 with the cropped Uri, not the original photo.
        assertEquals(0, told.get(1)[0]);
        assertEquals(cropped, told.get(1)[1]);

        // status 2 closes both screens
        ImagePicker.getInstance().notifyObservable(2, null);
        assertTrue(preview.isFinishing());
        assertTrue(cameraScreen.get().isFinishing());
        ImagePicker.getInstance().removeObservable("test");
    }

    @Test
    public void closeButtonsFinish() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        camera.findViewById(R.id.img_close).performClick();
        assertTrue(camera.isFinishing());
        // The preview is built without an intent, since closing needs no photo.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview.findViewById(R.id.img_close).performClick();
        assertTrue(preview.isFinishing());
    }
}
