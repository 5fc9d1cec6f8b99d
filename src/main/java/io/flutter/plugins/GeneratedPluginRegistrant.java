/*
 * Adds six plugins to the engine in a fixed order. Each add sits in its own try, so a failing
 * plugin is only logged and the rest still register.
 */
package io.flutter.plugins;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine; FlutterActivity calls it by name.
 */
public final class GeneratedPluginRegistrant {
    /**
     * Tag for the error lines logged when a plugin fails to register.
     */
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.example.ls_subscribe.LsSubscribePlugin());
        } catch (Exception e) {
            // Only the exception's text is logged; the stack trace is dropped and registration
            // goes on.
            Log.e(TAG, "Error registering plugin ls_subscribe, com.example.ls_subscribe.LsSubscribePlugin: " + e);
        }
        try {
            flutterEngine.getPlugins().add(new com.quaritor.plugin.ls_sys_params.LsSysParamsPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ls_sys_params, com.quaritor.plugin.ls_sys_params.LsSysParamsPlugin: " + e);
        }
        try {
            flutterEngine.getPlugins().add(new com.quaritor.plugin.ls_tools.LsToolsPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ls_tools, com.quaritor.plugin.ls_tools.LsToolsPlugin: " + e);
        }
        try {
            flutterEngine.getPlugins().add(new com.quaritor.ls_xmlog.LsXmlogPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ls_xmlog, com.quaritor.ls_xmlog.LsXmlogPlugin: " + e);
        }
        try {
            flutterEngine.getPlugins().add(new com.quaritor.media.ls_video_portrait.LsVideoPortraitPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ls_video_portrait, com.quaritor.media.ls_video_portrait.LsVideoPortraitPlugin: " + e);
        }
        try {
            // Adding a plugin attaches it to the engine, which runs its onAttachedToEngine; for
            // LsAlbumPlugin, that is where its channel is created.
            flutterEngine.getPlugins().add(new com.quaritor.ls_album.LsAlbumPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ls_album, com.quaritor.ls_album.LsAlbumPlugin: " + e);
        }
    }
}
