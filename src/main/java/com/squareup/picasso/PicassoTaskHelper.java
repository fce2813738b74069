/*
 * Static wrappers over the shared Picasso instance. pauseAllTask and resumeAllTask hold back and
 * restart requests by tag, and freeCache clears the memory cache through its package-private
 * field.
 */
package com.squareup.picasso;

import android.content.Context;

import com.evlanix.android.app.Application;

/**
 * The app's helper for the default Picasso instance. It sits in Picasso's package to reach the
 * package-private memory cache.
 */
public class PicassoTaskHelper {

    /**
     * Holds back requests with this tag, e.g. while a list is scrolling.
     */
    public static void pauseAllTask(Object tag) {
        // Requests with this tag stay held until resumeAllTask is called with the same tag object.
        Picasso.with(Application.instance()).pauseTag(tag);
    }

    public static void resumeAllTask(Object tag) {
        Picasso.with(Application.instance()).resumeTag(tag);
    }

    /**
     * Empties the memory cache of images, e.g. when the system is low on memory.
     */
    public static void freeCache(Context context) {
        Picasso.with(context).cache.clear();
    }
}
