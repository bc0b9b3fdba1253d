// Stand-in for LabeledSwitch (com.github.angads25:toggle): no registry here serves it.
// A two-state switch: a rounded track, green with "ON" when on, grey with "OFF" when off, the white
// knob at the end of its state; a tap toggles it.
package com.github.angads25.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LabeledSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View; no custom attributes such as the on and off labels or
     * colours are read, unlike the library, whose switch can be styled from XML.
     */
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (72 * dp), widthMeasureSpec),
                resolveSize((int) (32 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2, knob = r * 0.8f;
        track.set(0, 0, w, h);
        paint.setColor(on ? 0xFF2E7D32 : 0xFF757575);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? w - r : r, r, knob, paint);
        paint.setTextSize(h * 0.4f);
        float textX = on ? (w - 2 * r) / 2 + knob / 4 : 2 * r + (w - 2 * r) / 2 - knob / 4;
        canvas.drawText(on ? "ON" : "OFF", textX, r - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        setOn(!on);
        return super.performClick();
    }
}
