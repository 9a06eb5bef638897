// Stand-in for the Facebook SDK's background request runner. No network is reached: a request
// from a signed-in session completes on a background thread by calling the listener's onComplete
// with a plain response describing what was given; without sign-in it reports a FacebookError.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.TreeSet;

/**
 * Imitates the SDK's background request runner without contacting Facebook. The SDK's runner
 * reports failed connections through onIOException, onFileNotFoundException and
 * onMalformedURLException; this stub never calls those three and only ever calls onComplete or
 * onFacebookError.
 */
public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final Bundle params, final String httpMethod,
            final RequestListener listener, final Object state) {
        final boolean signedIn = facebook.isSignedIn();
        final String response = describe(graphPath, params, httpMethod);
        new Thread(new Runnable() {
            public void run() {
                if (signedIn) {
                    listener.onComplete(response, state);
                } else {
                    listener.onFacebookError(new FacebookError("not signed in"), state);
                }
            }
        }, "AsyncFacebookRunner").start();
    }

    /** e.g. "POST photos.upload caption=... picture=12345 bytes". */
    static String describe(String graphPath, Bundle params, String httpMethod) {
        StringBuilder s = new StringBuilder(httpMethod == null ? "GET" : httpMethod);
        if (graphPath != null) {
            s.append(' ').append(graphPath);
        } else if (params != null && params.getString("method") != null) {
            s.append(' ').append(params.getString("method"));
        }
        if (params != null) {
            for (String key : new TreeSet<String>(params.keySet())) {
                if (key.equals("method")) {
                    continue;
                }
                Object value = params.get(key);
                s.append(' ').append(key).append('=');
                if (value instanceof byte[]) {
                    s.append(((byte[]) value).length).append(" bytes");
                } else {
                    s.append(value);
                }
            }
        }
        return s.toString();
    }
}
