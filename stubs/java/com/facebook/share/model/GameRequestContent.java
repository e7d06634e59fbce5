/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 */
package com.facebook.share.model;

public final class GameRequestContent {

    public enum Filters {
        APP_NON_USERS
    }

    private final Builder mBuilder;

    private GameRequestContent(Builder builder) {
        // The content keeps its builder, so a setter called after build changes it too; the SDK
        // copies the fields when building.
        mBuilder = builder;
    }

    public String getMessage() {
        return mBuilder.mMessage;
    }

    public String getData() {
        return mBuilder.mData;
    }

    public String getTo() {
        return mBuilder.mTo;
    }

    public Filters getFilters() {
        return mBuilder.mFilters;
    }

    public static class Builder {
        private String mMessage;
        private String mData;
        private String mTo;
        private Filters mFilters;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setData(String data) {
            mData = data;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setFilters(Filters filters) {
            mFilters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
