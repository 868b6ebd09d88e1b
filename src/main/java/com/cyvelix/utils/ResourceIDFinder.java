/*
 * Resolves resource ids by type and name in the application's own package, using a context stored
 * once by init. init must run before any lookup, because getResID reads the stored context.
 * getIdentifier returns 0 for unknown names.
 */
package com.cyvelix.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the application's package at run time; 0 means "missing".
 */
public class ResourceIDFinder {

    private static Context mContext;

    public static void init(Context context) {
        // The static field holds the application context rather than the caller's, so it does not
        // keep an activity alive.
        mContext = context.getApplicationContext();
    }

    private static int getResID(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return getResID(name, "layout");
    }

    public static int getResIdID(String name) {
        return getResID(name, "id");
    }

    public static int getResStringID(String name) {
        return getResID(name, "string");
    }

    public static int getResDrawableID(String name) {
        return getResID(name, "drawable");
    }
}
