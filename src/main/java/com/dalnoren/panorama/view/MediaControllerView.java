package com.dalnoren.panorama.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.MediaController;

/**
 * Media controller that tells its owner each time the user touches it, so a hide countdown can
 * restart.
 */
public class MediaControllerView extends MediaController {

    /**
     * Null until set and after release; touches then reach only the controller.
     */
    private Runnable showRunnable;

    public MediaControllerView(Context context) {
        super(context);
    }

    public void setShowRunnable(Runnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs for every touch event, down, move and up alike, before the controller handles it.
        if (showRunnable != null) {
            showRunnable.run();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the controller and forgets the runnable; the player control it was given stays set,
     * as MediaController takes no null player once it has an anchor.
     */
    public void release() {
        // hide() comes first, so a later touch does not restart a countdown.
        hide();
        showRunnable = null;
    }
}
