// Stand-in for SlideUp-Android (com.mancj.slideup): no registry here serves it.
package com.mancj.slideup;

import android.view.Gravity;
import android.view.View;

public class SlideUpBuilder {
    final View view;
    SlideUp.State startState = SlideUp.State.HIDDEN;
    int gravity = Gravity.BOTTOM;
    boolean hideSoftInput;
    SlideUp.Listener[] listeners = {};

    public SlideUpBuilder(View view) {
        this.view = view;
    }

    public SlideUpBuilder withStartState(SlideUp.State state) {
        this.startState = state;
        return this;
    }

    public SlideUpBuilder withStartGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlideUpBuilder withHideSoftInputWhenDisplayed(boolean hide) {
        this.hideSoftInput = hide;
        return this;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(this);
    }
}
