/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 */
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
