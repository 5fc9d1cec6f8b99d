// Stand-in for CameraX (a device; no camera here): where a picture goes and who is told.
package androidx.camera.core;

import java.io.File;

/**
 * Only the nested callback and file-option types; OutputFileResults here is empty, while CameraX's
 * offers getSavedUri.
 */
public final class ImageCapture {
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        private final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
    }
}
