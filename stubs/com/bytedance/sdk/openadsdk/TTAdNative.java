// Stand-in for the Pangle (Bytedance) ad SDK (com.bytedance.sdk.openadsdk), which can't be had here:
// there is never an ad to show, so loadSplashAd answers onError(20001, "no ad") on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    // the error code the stand-in answers with: no ad to fill the slot
    private static final int NO_AD = 20001;

    TTAdNative() {
    }

    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
