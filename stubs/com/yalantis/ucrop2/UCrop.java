// Stand-in for the uCrop fork (no registry serves it): no crop screen; start writes the source image
// to the destination file as the crop result and tells ImagePicker with status 1 and that uri.
package com.yalantis.ucrop2;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.yalantis.ucrop2.util.ImagePicker;

import java.io.InputStream;
import java.io.OutputStream;

public class UCrop {
    private final Uri source;
    private final Uri destination;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        return this;
    }

    public void start(Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = activity.getContentResolver().openOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> ImagePicker.getInstance().notifyObservable(1, destination));
    }

    /** Crop screen options; with no crop screen they change nothing. */
    public static class Options {
        public void setFreeStyleCropEnabled(boolean enable) {
        }

        public void setHideBottomControls(boolean hide) {
        }
    }
}
