// Stand-in for CameraX's controller (a device; no camera here): binds to a lifecycle and unbinds,
// keeps the front or back selector, and takePicture writes a plain frame as a JPEG to the given
// file, then calls onImageSaved on the given executor (onError while not bound).
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.lifecycle.LifecycleOwner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class LifecycleCameraController {
    private LifecycleOwner lifecycleOwner;
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

    public LifecycleCameraController(Context context) {
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void unbind() {
        lifecycleOwner = null;
    }

    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    public void setCameraSelector(CameraSelector cameraSelector) {
        this.cameraSelector = cameraSelector;
    }

    public void takePicture(ImageCapture.OutputFileOptions outputFileOptions, Executor executor,
                            ImageCapture.OnImageSavedCallback callback) {
        if (lifecycleOwner == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Camera is not bound")));
            return;
        }
        // A plain frame: grey from the back camera, white from the front one.
        int color = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA ? Color.WHITE : Color.GRAY;
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        executor.execute(() -> {
            try (FileOutputStream out = new FileOutputStream(outputFileOptions.getFile())) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(e.getMessage()));
                return;
            }
            callback.onImageSaved(new ImageCapture.OutputFileResults());
        });
    }
}
