// Stand-in for the Facebook SDK's service error. No network is reached.
package com.facebook.android;

public class FacebookError extends Exception {
    public FacebookError(String message) {
        super(message);
    }
}
