package com.valtavik.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Looks resources up by name in the app's own package; ExternalResources is its twin for the
 * resource package.
 */
public final class InternalResources {
    /**
     * 0 when there is no such resource.
     */
    public static int getIdentifier(@NonNull Context context, String name, String type) {
        // A missing name gives 0, never an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @Nullable
    public static String getString(@NonNull Context context, String name) {
        int id = getIdentifier(context, name, "string");
        // Null, not an empty string, when there is no such resource.
        return id == 0 ? null : context.getString(id);
    }
}
