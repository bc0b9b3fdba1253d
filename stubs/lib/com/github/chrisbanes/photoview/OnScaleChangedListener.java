// Stand-in for PhotoView's OnScaleChangedListener (com.github.chrisbanes:PhotoView), which no
// registry here serves: told the factor and focus of each pinch step.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
