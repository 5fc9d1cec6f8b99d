// Stand-in for PictureSelector v2 (the served v3 has another API): one picked item of the media store.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private String androidQToPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** A sandbox copy of the file; this stand-in makes none, so it stays null. */
    public String getAndroidQToPath() {
        return androidQToPath;
    }
}
