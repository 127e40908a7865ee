package com.google.vrtoolkit.cardboard;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Stand-in for the Cardboard SDK's activity, which is not served by any registry: it holds the
 * CardboardView and turns a tap on the screen into the viewer's trigger.
 */
public class CardboardActivity extends Activity {

    private CardboardView cardboardView;

    public void setCardboardView(CardboardView cardboardView) {
        this.cardboardView = cardboardView;
    }

    public CardboardView getCardboardView() {
        return cardboardView;
    }

    /**
     * Called when the user pulls the viewer's trigger, here a tap on the screen.
     */
    public void onCardboardTrigger() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onCardboardTrigger();
        }
        return super.dispatchTouchEvent(event);
    }
}
