// Stand-in for SwipyRefreshLayout's com.omadahealth.github.swipyrefreshlayout.library
// .SwipyRefreshLayout: a layout around one scrolling child (a ListView or RecyclerView). Pulling up
// past the end of the child (dragging upwards while the child cannot scroll further down) farther
// than a threshold starts a refresh: the layout calls onRefresh(BOTTOM) once and shows its
// indicator, a bar along the bottom edge, until setRefreshing(false) ends it. Direction is fixed to BOTTOM: the
// app sets none in code, and the layout XML cannot, as the stand-in declares no attributes.
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private static final int INDICATOR_COLOR = 0xFF1E88E5;

    private final int touchSlop;
    private final float triggerDistance;
    private final float indicatorHeight;
    private final Paint indicatorPaint = new Paint();

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float pull;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the refresh indicator. It does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    private View target() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        View target = target();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = target();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                track(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: keep the gesture if it can become a pull.
                downY = ev.getY();
                dragging = false;
                pull = 0;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                track(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                return true;
        }
        return dragging;
    }

    /**
     * A drag starts once the finger has moved up by more than the touch slop over a child that is
     * at its end; from then on pull is how far past the slop it has gone.
     */
    private void track(float y) {
        if (!dragging && canPull() && downY - y > touchSlop) {
            dragging = true;
        }
        if (dragging) {
            pull = Math.max(0, downY - y - touchSlop);
            invalidate();
        }
    }

    private void endDrag(boolean released) {
        boolean refresh = released && dragging && pull >= triggerDistance && !refreshing;
        dragging = false;
        pull = 0;
        invalidate();
        if (refresh) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing || dragging) {
            float fraction = refreshing ? 1f : Math.min(1f, pull / triggerDistance);
            float width = getWidth() * fraction;
            float left = (getWidth() - width) / 2;
            canvas.drawRect(left, getHeight() - indicatorHeight, left + width, getHeight(), indicatorPaint);
        }
    }
}
