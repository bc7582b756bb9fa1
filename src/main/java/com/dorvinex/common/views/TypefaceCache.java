package com.dorvinex.common.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts loaded from the app's assets by file name, each loaded once.
 */
class TypefaceCache {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    static synchronized Typeface get(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
