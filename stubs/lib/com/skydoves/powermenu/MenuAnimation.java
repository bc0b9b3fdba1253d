// Stand-in for PowerMenu (com.github.skydoves:powermenu): the served 2.1.9 keeps PowerMenuItem.isSelected
// protected, and 2.2.4 needs androidx and material, which do not build beside the support library.
package com.skydoves.powermenu;

// The corner the menu grows from.
public enum MenuAnimation {
    SHOWUP_TOP_LEFT(0f, 0f), SHOWUP_BOTTOM_LEFT(0f, 1f), SHOWUP_BOTTOM_RIGHT(1f, 1f);

    final float pivotX, pivotY;

    MenuAnimation(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
}
