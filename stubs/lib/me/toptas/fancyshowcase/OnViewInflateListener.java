// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): no registry here serves it.
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
