// Stand-in for PowerMenu (com.github.skydoves:powermenu): the served 2.1.9 keeps PowerMenuItem.isSelected
// protected, and 2.2.4 needs androidx and material, which do not build beside the support library.
// A PopupWindow holding one TextView per item, in the builder's colours, radius, shadow and height.
package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PowerMenu {
    private final Builder b;
    private final List<PowerMenuItem> items = new ArrayList<>();
    private final PopupWindow popup;
    private final LinearLayout list;
    private OnMenuItemClickListener<PowerMenuItem> listener;

    private PowerMenu(Builder b) {
        this.b = b;
        float dp = b.context.getResources().getDisplayMetrics().density;
        list = new LinearLayout(b.context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setMinimumWidth((int) (140 * dp));
        // No dimmed backdrop is shown behind this popup, unlike PowerMenu, which by default
        // darkens the screen behind an open menu until setShowBackground(false) turns that off.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, b.height, true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(b.menuColor);
        bg.setCornerRadius(b.radius * dp);
        popup.setBackgroundDrawable(bg);
        popup.setElevation(b.shadow * dp);
        popup.setOutsideTouchable(true);
    }

    public void addItem(PowerMenuItem item) {
        items.add(item);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener<PowerMenuItem> listener) {
        this.listener = listener;
    }

    public void showAsAnchorLeftBottom(View anchor) {
        fill();
        popup.showAsDropDown(anchor, 0, 0, Gravity.START);
        animate();
    }

    public void showAsAnchorRightBottom(View anchor) {
        fill();
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
        animate();
    }

    public void dismiss() {
        popup.dismiss();
    }

    private void fill() {
        float dp = b.context.getResources().getDisplayMetrics().density;
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final PowerMenuItem item = items.get(i);
            TextView row = new TextView(b.context);
            row.setText(item.title);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
            row.setTextColor(item.isSelected ? b.selectedTextColor : b.textColor);
            row.setBackgroundColor(item.isSelected ? b.selectedMenuColor : b.menuColor);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(position, item);
                }
            });
            // rows share a fixed height, or take their own when the menu wraps them
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private void animate() {
        ScaleAnimation grow = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, ScaleAnimation.RELATIVE_TO_SELF,
                b.animation.pivotX, ScaleAnimation.RELATIVE_TO_SELF, b.animation.pivotY);
        grow.setDuration(200);
        list.startAnimation(grow);
    }

    public static class Builder {
        private final Context context;
        private MenuAnimation animation = MenuAnimation.SHOWUP_TOP_LEFT;
        private float radius, shadow;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int textColor, selectedTextColor, menuColor, selectedMenuColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAnimation(MenuAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder setMenuRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setMenuShadow(float shadow) {
            this.shadow = shadow;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setSelectedTextColor(int color) {
            this.selectedTextColor = color;
            return this;
        }

        public Builder setMenuColor(int color) {
            this.menuColor = color;
            return this;
        }

        public Builder setSelectedMenuColor(int color) {
            this.selectedMenuColor = color;
            return this;
        }

        public PowerMenu build() {
            return new PowerMenu(this);
        }
    }
}
