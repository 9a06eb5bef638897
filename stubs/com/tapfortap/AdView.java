// Stand-in for the TapForTap ad view. No network is reached: loading an ad reports failure to
// the listener, on the UI thread, with the reason.
package com.tapfortap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    public interface AdViewListener {
        void didReceiveAd();

        void didFailToReceiveAd(String reason);
    }

    private AdViewListener listener;
    private String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void loadAds() {
        final String reason = appId == null
                ? "no app id set"
                : "no ad network reachable for app id " + appId;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.didFailToReceiveAd(reason);
                }
            }
        });
    }
}
