// Stand-in for the uCrop fork's ImagePicker: the album's title and its observers, kept by key and
// each told of a status and an image uri.
package com.yalantis.ucrop2.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImagePicker {
    public interface Observable {
        void onNotify(int status, Uri uri);
    }

    private static final ImagePicker INSTANCE = new ImagePicker();
    private final Map<String, Observable> observables = new LinkedHashMap<>();
    private String title;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public String getTitle() {
        return title;
    }

    public void addObservable(String key, Observable observable) {
        observables.put(key, observable);
    }

    public void removeObservable(String key) {
        observables.remove(key);
    }

    public void notifyObservable(int status, Uri uri) {
        for (Observable observable : new ArrayList<>(observables.values())) {
            observable.onNotify(status, uri);
        }
    }
}
