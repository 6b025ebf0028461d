/*
 * Creates one instance on first use, holding the storage address read from string resources; later
 * calls return that instance whatever context they pass.
 */
package com.qi.wyt.wechatvideo.util;

import android.content.Context;

import com.qi.minshi.R;

/** The cloud storage the QR image is uploaded to; its address is a setting of the app. */
public final class CosClientManager {
    private static CosClientManager instance;
    final String address;

    private CosClientManager(Context context) {
        address = context.getString(R.string.cos_server);
    }

    public static synchronized CosClientManager getInstance(Context context) {
        if (instance == null) {
            // Built from the application context so that the single instance holds no activity.
            instance = new CosClientManager(context.getApplicationContext());
        }
        return instance;
    }
}
