/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * The error of a Graph request: the server's error message, or the I/O error's.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
