/*
 * Stand-in for the second ad network's interstitial (no ad network is reached here, nothing is
 * drawn). a() loads: the listener hears a(ad) on the main thread after a() has returned. b() tells
 * whether an ad is loaded; c() shows it, which uses it up and reports e(ad), the close.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i implements a {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private l listener;
    private boolean loaded;

    public i(Context context, String placementId) {
    }

    public void a(l listener) {
        this.listener = listener;
    }

    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a(i.this);
                }
            }
        });
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.e(this);
        }
    }
}
