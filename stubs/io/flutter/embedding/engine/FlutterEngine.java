// Stand-in for the Flutter engine (no registry serves it). It keeps the plugins added to it, attaches
// each to the engine and then to the activity, routes channel calls through its DartExecutor, and
// serves the "flutter/platform_views" channel: "create" {id, viewType, params} puts the view made by
// the registered factory into the activity, "dispose" {id} removes it.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine implements PluginRegistry {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Activity activity;
    private ViewGroup viewHost;
    private final ActivityPluginBinding activityBinding = () -> activity;

    /**
     * The context is ignored here, while the embedding's engine uses it to load and start its
     * native Dart runtime.
     */
    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(dartExecutor, (viewType, factory) -> viewFactories.putIfAbsent(viewType, factory) == null);
        dartExecutor.setMethodCallHandler("flutter/platform_views", this::onPlatformViewsCall);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return this;
    }

    @Override
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    /** The activity whose viewHost shows the platform views. */
    public void attachToActivity(Activity activity, ViewGroup viewHost) {
        this.activity = activity;
        this.viewHost = viewHost;
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void destroy() {
        for (PlatformView view : views.values()) {
            view.dispose();
        }
        views.clear();
        for (FlutterPlugin plugin : plugins.values()) {
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
        activity = null;
    }

    private void onPlatformViewsCall(MethodCall call, MethodChannel.Result result) {
        Integer id = call.argument("id");
        if ("create".equals(call.method)) {
            PlatformViewFactory factory = viewFactories.get(call.<String>argument("viewType"));
            if (factory == null || id == null || activity == null) {
                result.error("error", "No view factory or activity for " + call.arguments, null);
                return;
            }
            PlatformView platformView = factory.create(activity, id, call.argument("params"));
            views.put(id, platformView);
            View view = platformView.getView();
            if (view != null) {
                viewHost.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            result.success(id);
        } else if ("dispose".equals(call.method)) {
            PlatformView platformView = views.remove(id);
            if (platformView != null) {
                viewHost.removeView(platformView.getView());
                platformView.dispose();
            }
            result.success(null);
        } else {
            // The embedding's platform-views channel also serves methods such as resize, touch and
            // clearFocus, but here every method other than create and dispose gets notImplemented.
            result.notImplemented();
        }
    }
}
