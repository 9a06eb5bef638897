// Stand-in for the AdWhirl ad-rotation layout. No network is reached: a rotation asks the
// app's interface for its generic custom event, and a rollover after a failed ad finds no next
// network, so the layout then shows nothing.
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

    /** The app's side of the custom events a rotation may ask for. */
    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    /** Time between rotations when the next one is scheduled, in ms. */
    static final long ROTATE_DELAY_MS = 30 * 1000;

    public AdWhirlManager adWhirlManager;

    private AdWhirlInterface adWhirlInterface;
    private int maxWidth = 0;
    private int maxHeight = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rotate = new Runnable() {
        public void run() {
            rotateNow();
        }
    };

    public AdWhirlLayout(Activity activity, String keyAdWhirl) {
        super(activity);
        adWhirlManager = new AdWhirlManager(keyAdWhirl);
    }

    public void setAdWhirlInterface(AdWhirlInterface i) {
        adWhirlInterface = i;
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    /** Rotates on the UI thread as soon as it is free, dropping any rotation already pending. */
    public void rotateThreadedNow() {
        handler.removeCallbacks(rotate);
        handler.post(rotate);
    }

    /** Schedules the next rotation. */
    public void rotateThreadedDelayed() {
        handler.removeCallbacks(rotate);
        handler.postDelayed(rotate, ROTATE_DELAY_MS);
    }

    /** The current network failed: move on to the next one; with none left the layout is emptied. */
    public void rollover() {
        if (!adWhirlManager.nextNetwork()) {
            removeAllViews();
        }
    }

    private void rotateNow() {
        if (adWhirlInterface != null) {
            adWhirlInterface.adWhirlGeneric();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(clamp(widthMeasureSpec, maxWidth), clamp(heightMeasureSpec, maxHeight));
    }

    private static int clamp(int spec, int max) {
        if (max <= 0) {
            return spec;
        }
        int size = View.MeasureSpec.getSize(spec);
        int mode = View.MeasureSpec.getMode(spec);
        if (mode == View.MeasureSpec.UNSPECIFIED || size > max) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
        }
        return spec;
    }
}
