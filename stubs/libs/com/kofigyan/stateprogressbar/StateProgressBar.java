// Stand-in for com.kofigyan.stateprogressbar.StateProgressBar: a step indicator drawn in code. Each
// state is a numbered circle with its description below, joined by lines; the states up to the
// current one are coloured, and with checkStateCompleted(true) the states before the current one
// show a check mark instead of their number. There are as many states as descriptions (or up to
// the current state, if that is further).
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }
    }

    private static final int REACHED_COLOR = 0xFF1E88E5;
    private static final int PENDING_COLOR = 0xFFBDBDBD;
    private static final int REACHED_TEXT_COLOR = 0xFF212121;
    private static final int PENDING_TEXT_COLOR = 0xFF757575;

    private String[] descriptions = new String[0];
    private int currentState = StateNumber.ONE.value;
    private boolean checkStateCompleted;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    private final float radius;
    private final float gap;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = px(TypedValue.COMPLEX_UNIT_DIP, 14);
        gap = px(TypedValue.COMPLEX_UNIT_DIP, 8);
        fillPaint.setStrokeWidth(px(TypedValue.COMPLEX_UNIT_DIP, 3));
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, 14));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, 12));
        checkPaint.setColor(Color.WHITE);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(px(TypedValue.COMPLEX_UNIT_DIP, 2));
    }

    public void setStateDescriptionData(String[] stateDescriptionData) {
        descriptions = stateDescriptionData.clone();
        requestLayout();
        invalidate();
    }

    public void checkStateCompleted(boolean checkStateCompleted) {
        this.checkStateCompleted = checkStateCompleted;
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber currentStateNumber) {
        currentState = currentStateNumber.value;
        invalidate();
    }

    private int stateCount() {
        return Math.max(descriptions.length, currentState);
    }

    private int labelLines() {
        int lines = 0;
        for (String description : descriptions) {
            lines = Math.max(lines, description.split("\n", -1).length);
        }
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int lines = labelLines();
        float height = getPaddingTop() + 2 * radius + getPaddingBottom();
        if (lines > 0) {
            height += gap + lines * labelPaint.getFontSpacing();
        }
        setMeasuredDimension(width, resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = stateCount();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float cy = getPaddingTop() + radius;

        // The joining lines first, so the circles cover their ends.
        for (int i = 0; i + 1 < count; i++) {
            fillPaint.setColor(i + 2 <= currentState ? REACHED_COLOR : PENDING_COLOR);
            canvas.drawLine(left + (i + 0.5f) * cell, cy, left + (i + 1.5f) * cell, cy, fillPaint);
        }

        for (int i = 0; i < count; i++) {
            int state = i + 1;
            float cx = left + (i + 0.5f) * cell;
            boolean reached = state <= currentState;
            fillPaint.setColor(reached ? REACHED_COLOR : PENDING_COLOR);
            canvas.drawCircle(cx, cy, radius, fillPaint);

            if (checkStateCompleted && state < currentState) {
                checkPath.reset();
                checkPath.moveTo(cx - radius * 0.45f, cy);
                checkPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
                checkPath.lineTo(cx + radius * 0.45f, cy - radius * 0.35f);
                canvas.drawPath(checkPath, checkPaint);
            } else {
                float baseline = cy - (numberPaint.descent() + numberPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(state), cx, baseline, numberPaint);
            }

            if (i < descriptions.length) {
                labelPaint.setColor(reached ? REACHED_TEXT_COLOR : PENDING_TEXT_COLOR);
                float y = cy + radius + gap - labelPaint.ascent();
                for (String line : descriptions[i].split("\n", -1)) {
                    canvas.drawText(line.trim(), cx, y, labelPaint);
                    y += labelPaint.getFontSpacing();
                }
            }
        }
    }

    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
