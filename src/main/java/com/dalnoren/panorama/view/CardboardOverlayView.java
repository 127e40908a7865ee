/*
 * Splits the screen into two side-by-side EyeView halves, one per eye, each showing a tinted image
 * and a centred bold label. The setters pass each value to both eyes, with the depth offset
 * negated for the right eye so their content shifts in opposite directions. The eyes are created
 * first because the constructor's setDepthOffset and setColor calls reach into them.
 */
package com.dalnoren.panorama.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardboardOverlayView extends LinearLayout {
    private final EyeView leftEye;
    private final EyeView rightEye;

    public CardboardOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        // Weight 1.0 on both eyes shares the width equally between them; one params object serves
        // both.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        params.setMargins(0, 0, 0, 0);

        leftEye = new EyeView(context, attrs);
        leftEye.setLayoutParams(params);
        addView(leftEye);
        rightEye = new EyeView(context, attrs);
        rightEye.setLayoutParams(params);
        addView(rightEye);

        // Horizontal offset of each eye's content; the right eye gets the negated value.
        setDepthOffset(0.016f);

        // We set the default color of the reticle to white.
        setColor(Color.WHITE);
        setVisibility(View.VISIBLE);

        // Alpha animation from fully opaque to transparent over 5000 ms.
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(5000);
    }

    private void setColor(int color) {
        leftEye.setColor(color);
        rightEye.setColor(color);
    }

    /**
     * The offset is a fraction of each eye's width: 0.016 on a 1000-pixel eye moves left content
     * 16 pixels right and right content 16 pixels left.
     */
    private void setDepthOffset(float offset) {
        leftEye.setOffset(offset);
        rightEye.setOffset(-offset);
    }


    private void setText(String text) {
        leftEye.setText(text);
        rightEye.setText(text);
    }

    private void setTextAlpha(float a) {
        leftEye.setTextAlpha(a);
        rightEye.setTextAlpha(a);
    }

    private AlphaAnimation fadeAnimation ;

    private class EyeView extends ViewGroup {
        private final ImageView image;
        private final TextView label;
        private float depthOffset;

        public EyeView(Context context, AttributeSet attrs) {
            super(context, attrs);

            image = new ImageView(context, attrs);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setAdjustViewBounds(true);
            addView(image);

            label = new TextView(context, attrs);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            label.setTypeface(label.getTypeface(), Typeface.BOLD);
            label.setGravity(Gravity.CENTER);
            label.setShadowLayer(3.0f, 0.0f, 0.0f, Color.DKGRAY);

            addView(label);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;

            // Position the image near the center, shifted by the depth offset.
            int imageLeft = (int)((depthOffset + 0.44f) * width);
            // The image box is 12% of width and height, centred at 50% plus the offset across and
            // spanning 37% to 49% down; width 1000, height 800 and offset 0.016 give x 456 to 576,
            // y 296 to 392.
            int imageTop = (int)(height * 0.37f);
            int imageRight = (int)(imageLeft + width * 0.12f);
            int imageBottom = (int)(imageTop + height * 0.12f);

            image.layout(imageLeft, imageTop, imageRight, imageBottom);

            // Position the label just below the image.
            float labelLeft = depthOffset * width;
            // The label spans a full eye width shifted by the offset and runs from 52% of the
            // height to the bottom; in the same example that is x 16 to 1016, y 416 to 800.
            float labelTop = height * 0.52f;
            int labelRight = (int)(labelLeft + width);
            int labelBottom = (int)(labelTop + height * (1.0f - 0.52f));
            label.layout((int) labelLeft, (int) labelTop, labelRight, labelBottom);
        }

        /**
         * No relayout is requested; the offset applies at the next layout pass.
         */
        public void setOffset(float offset) {
            depthOffset = offset;
        }

        public void setColor(int color) {
            image.setColorFilter(color);
            label.setTextColor(color);
        }

        public void setText(String text) {
            label.setText(text);
        }

        public void setTextAlpha(float a) {
            label.setAlpha(a);
        }

    }
}
