/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
