// Stand-in for the Facebook SDK's sign-in dialog error. No network is reached.
package com.facebook.android;

public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
