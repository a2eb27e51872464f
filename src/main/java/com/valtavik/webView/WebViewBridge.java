/*
 * Passes extension objects to WebViewActivity by keeping them in a static map, keyed by an index
 * that travels in the intent. open stores the array under nextIndex, puts that index into the
 * intent and only then increments it. The activity later fetches and removes the entry. The map
 * and counter are static state shared by all opens.
 */
package com.valtavik.webView;

import android.content.Intent;

import com.valtavik.webView.extensions.WebViewExtension;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class WebViewBridge {
    private static final Map<Integer, WebViewExtension[]> pendingExtensions = new HashMap<>();
    private static Integer nextIndex = 0;

    /**
     * Each element is cast, so an object of any other type throws ClassCastException; the array is
     * stored under the current nextIndex.
     */
    private static void storeExtensions(Object[] extensions) {
        WebViewExtension[] arr = new WebViewExtension[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            arr[i] = (WebViewExtension) extensions[i];
        }
        pendingExtensions.put(nextIndex, arr);
    }

    /**
     * Returns an empty array for an unknown or already taken index; a found entry is removed, so
     * each array is handed out once.
     */
    public static WebViewExtension[] getWebViewExtensions(Integer index) {
        if (!pendingExtensions.containsKey(index)) {
            return new WebViewExtension[0];
        }

        WebViewExtension[] result = pendingExtensions.get(index);
        pendingExtensions.remove(index);
        return result;
    }

    public static void open(String url, WebViewSettings settings, Object[] extensions) {
        storeExtensions(extensions);

        Intent intent = new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("settings", settings);
        // This must be the same index storeExtensions used, which is why the increment comes after
        // it.
        intent.putExtra("web_view_index", nextIndex);

        nextIndex += 1;

        UnityPlayer.currentActivity.startActivityForResult(intent, 5723713);
    }
}
