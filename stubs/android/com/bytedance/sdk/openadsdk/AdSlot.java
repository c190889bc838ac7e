/*
 * Stand-in for com.bytedance.sdk.openadsdk.AdSlot of the CSJ ad SDK (not served by any registry),
 * written from the app's callers only: the description of one ad request.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final String mCodeId;
    private final float mExpressViewAcceptedWidth;
    private final float mExpressViewAcceptedHeight;
    private final int mImageAcceptedWidth;
    private final int mImageAcceptedHeight;

    private AdSlot(Builder builder) {
        mCodeId = builder.mCodeId;
        mExpressViewAcceptedWidth = builder.mExpressViewAcceptedWidth;
        mExpressViewAcceptedHeight = builder.mExpressViewAcceptedHeight;
        mImageAcceptedWidth = builder.mImageAcceptedWidth;
        mImageAcceptedHeight = builder.mImageAcceptedHeight;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public static class Builder {
        private String mCodeId;
        private float mExpressViewAcceptedWidth;
        private float mExpressViewAcceptedHeight;
        private int mImageAcceptedWidth;
        private int mImageAcceptedHeight;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        /**
         * Size of an express (template) ad, in dp.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            mExpressViewAcceptedWidth = width;
            mExpressViewAcceptedHeight = height;
            return this;
        }

        /**
         * Size of an image ad, in px.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            mImageAcceptedWidth = width;
            mImageAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
