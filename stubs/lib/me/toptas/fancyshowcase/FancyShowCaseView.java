// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): no registry here serves it.
// An overlay over the activity's window: it dims the screen, rings the focused view, and holds the
// caller's custom layout; hide() takes it away again.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {
    private final Builder b;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Builder b) {
        super(b.activity);
        this.b = b;
        setWillNotDraw(false);
        setClickable(true); // the screen below takes no touches while the overlay shows
        if (b.closeOnTouch) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        fill.setColor(0x40FFFFFF);
        ring.setColor(Color.WHITE);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void show() {
        ViewGroup decor = (ViewGroup) b.activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View custom = LayoutInflater.from(b.activity).inflate(b.layout, this, false);
        addView(custom);
        b.inflateListener.onViewInflated(custom);
    }

    public void hide() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The focused area is never cleared here: a faint white fill and a white ring are drawn
        // over the dimmed screen. FancyShowCaseView instead cuts a clear hole in its overlay, so
        // the focused view shows undimmed.
        canvas.drawColor(0xB3000000);
        if (b.focus == null) return;
        int[] at = new int[2], own = new int[2];
        b.focus.getLocationInWindow(at);
        getLocationInWindow(own);
        float pad = 8 * getResources().getDisplayMetrics().density;
        RectF r = new RectF(at[0] - own[0], at[1] - own[1],
                at[0] - own[0] + b.focus.getWidth(), at[1] - own[1] + b.focus.getHeight());
        r.inset(-pad, -pad);
        if (b.shape == FocusShape.CIRCLE) {
            float radius = Math.max(r.width(), r.height()) / 2;
            canvas.drawCircle(r.centerX(), r.centerY(), radius, fill);
            canvas.drawCircle(r.centerX(), r.centerY(), radius, ring);
        } else {
            canvas.drawRoundRect(r, pad, pad, fill);
            canvas.drawRoundRect(r, pad, pad, ring);
        }
    }

    public static class Builder {
        private final Activity activity;
        private View focus;
        private FocusShape shape = FocusShape.CIRCLE;
        private int layout;
        private OnViewInflateListener inflateListener;
        private boolean closeOnTouch = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            this.focus = view;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            this.shape = shape;
            return this;
        }

        public Builder customView(int layout, OnViewInflateListener listener) {
            this.layout = layout;
            this.inflateListener = listener;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
