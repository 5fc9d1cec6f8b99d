// Stand-in for PictureSelector v2 (the served v3 has another API): one picked item of the media store.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String mimeType;
    private final long duration;
    private String androidQToPath;

    public LocalMedia(String path, String mimeType, long duration) {
        this.path = path;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** A sandbox copy of the file; this stand-in makes none, so it stays null. */
    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }
}
