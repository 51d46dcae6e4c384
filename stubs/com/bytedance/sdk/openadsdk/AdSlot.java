// Stand-in for the Pangle (Bytedance) ad SDK (com.bytedance.sdk.openadsdk), which can't be had here:
// an ad request's settings. There is no ad service to send them to, so they are not kept.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private AdSlot() {
    }

    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
