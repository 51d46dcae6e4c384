// Stand-in for the Pangle (Bytedance) ad SDK (com.bytedance.sdk.openadsdk), which can't be had here:
// a loaded splash ad. The stand-in never loads one, so nothing implements it.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    View getSplashView();

    /** 4 = download ad. */
    int getInteractionType();

    void setSplashInteractionListener(AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
