/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final Builder mBuilder;

    private ShareLinkContent(Builder builder) {
        // The content keeps its builder rather than copying its fields, so a setter called after
        // build also changes content already built, unlike the SDK.
        mBuilder = builder;
    }

    public Uri getContentUrl() {
        return mBuilder.mContentUrl;
    }

    public String getQuote() {
        return mBuilder.mQuote;
    }

    public Uri getImageUrl() {
        return mBuilder.mImageUrl;
    }

    public String getContentTitle() {
        return mBuilder.mContentTitle;
    }

    public String getContentDescription() {
        return mBuilder.mContentDescription;
    }

    public static class Builder {
        private Uri mContentUrl;
        private String mQuote;
        private Uri mImageUrl;
        private String mContentTitle;
        private String mContentDescription;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            mQuote = quote;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
