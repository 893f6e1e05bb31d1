/*
 * Creates, on first use, one started Volley RequestQueue with a disk cache in the app's cache
 * directory, and hands that same queue to every caller. getInstance is synchronized, so concurrent
 * first calls still create just one instance.
 */
package com.renlalix.medicaluser;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * One Volley queue for the whole app, built on HttpURLConnection (HurlStack).
 */
public class CustomVolleyRequestQueue {
    private static CustomVolleyRequestQueue mInstance;
    private RequestQueue mRequestQueue;

    private CustomVolleyRequestQueue(Context context) {
        // 10 * 1024 * 1024 = 10,485,760 bytes of cache space.
        Cache cache = new DiskBasedCache(context.getCacheDir(), 10 * 1024 * 1024);
        mRequestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        // start() launches Volley's dispatcher threads, so requests run as soon as callers add
        // them.
        mRequestQueue.start();
    }

    public static synchronized CustomVolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            // The queue is built from the application context, not the caller's, so the singleton
            // is not tied to the activity that first asked for it.
            mInstance = new CustomVolleyRequestQueue(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
