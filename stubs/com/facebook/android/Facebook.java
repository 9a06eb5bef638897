// Stand-in for the Facebook SDK's sign-in. No network is reached: authorize starts a sign-in
// screen for result (an Intent with this stand-in's own action, request code 0x7fa9), and
// authorizeCallback reports that screen's result to the listener given to authorize.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /**
     * The request code the sign-in screen is started with: 0x7fa9 (32681), the code the app's
     * onActivityResult hands back to authorizeCallback.
     */
    public static final int AUTHORIZE_REQUEST_CODE = 0x7fa9;
    /** The sign-in screen's action; "app_id" and "scope" ride along as extras. */
    public static final String ACTION_SIGN_IN = "com.facebook.android.standin.SIGN_IN";

    private final String appId;
    private DialogListener authorizeListener;
    private boolean signedIn = false;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorizeListener = listener;
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("app_id", appId);
        intent.putExtra("scope", permissions == null ? "" : String.join(",", permissions));
        activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
    }

    /** Takes the sign-in screen's result; other request codes, or no sign-in pending, are ignored. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_REQUEST_CODE || authorizeListener == null) {
            return;
        }
        DialogListener listener = authorizeListener;
        authorizeListener = null;
        if (resultCode == Activity.RESULT_OK) {
            signedIn = true;
            Bundle values = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
            listener.onComplete(values);
        } else {
            listener.onCancel();
        }
    }

    boolean isSignedIn() {
        return signedIn;
    }
}
