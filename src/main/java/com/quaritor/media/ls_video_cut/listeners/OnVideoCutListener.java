/*
 * Callback pair that reports either the path produced by a finished video cut or a failure.
 */
package com.quaritor.media.ls_video_cut.listeners;

public interface OnVideoCutListener {
    void onSuccess(String path);
    void onError();
}
