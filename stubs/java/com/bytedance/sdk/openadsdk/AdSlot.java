/** Stand-in for the ad SDK's ad request (not served by the registry): keeps what the loader reads. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final int adCount;
    private final float expressViewWidth;

    private AdSlot(Builder builder) {
        adCount = builder.adCount;
        expressViewWidth = builder.expressViewWidth;
    }

    /** Number of ads asked for; 1 when not set. */
    public int getAdCount() {
        return adCount;
    }

    /** Accepted width of an express ad view, in dp; 0 when not set. */
    float getExpressViewWidth() {
        return expressViewWidth;
    }

    public static class Builder {
        private int adCount = 1;
        private float expressViewWidth;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressViewWidth = width;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
