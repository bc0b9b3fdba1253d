// Stand-in for SlideUp-Android (com.mancj.slideup): no registry here serves it.
// Slides the given panel in from its parent's edge (Gravity.BOTTOM or TOP) and out again with an
// animated translationY, VISIBLE while shown and GONE once hidden, telling the listeners.
package com.mancj.slideup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SlideUp {
    public enum State { HIDDEN, SHOWED }

    public interface Listener {
        interface Slide extends Listener {
            // percent: how far the panel is out of sight, 0 (shown) to 100 (hidden)
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }
    }

    private final SlideUpBuilder b;

    SlideUp(SlideUpBuilder b) {
        this.b = b;
        if (b.startState == State.HIDDEN) b.view.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return b.view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (b.hideSoftInput) {
            InputMethodManager imm = (InputMethodManager) b.view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(b.view.getWindowToken(), 0);
        }
        if (!isVisible()) b.view.setTranslationY(offset());
        b.view.setVisibility(View.VISIBLE);
        slideTo(0, View.VISIBLE);
    }

    public void hide() {
        slideTo(offset(), View.GONE);
    }

    // the whole parent's height, so the panel starts and ends out of sight even before its first layout
    private float offset() {
        float h = ((View) b.view.getParent()).getHeight();
        return b.gravity == Gravity.TOP ? -h : h;
    }

    private void slideTo(float y, final int endVisibility) {
        final float off = Math.abs(offset());
        b.view.animate().translationY(y).setDuration(300)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float percent = off == 0 ? 0 : 100 * Math.abs(b.view.getTranslationY()) / off;
                        for (Listener l : b.listeners) {
                            if (l instanceof Listener.Slide) ((Listener.Slide) l).onSlide(percent);
                        }
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        b.view.setVisibility(endVisibility);
                        for (Listener l : b.listeners) {
                            if (l instanceof Listener.Visibility) {
                                ((Listener.Visibility) l).onVisibilityChanged(endVisibility);
                            }
                        }
                    }
                });
    }
}
