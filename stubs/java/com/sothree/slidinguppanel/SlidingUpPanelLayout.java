// Stand-in for the SlidingUpPanelLayout library (com.sothree.slidinguppanel), which is not served here.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The first child is the main content, the second the panel. Collapsed, only the top 64dp strip of
 * the panel shows at the bottom; expanded, the panel covers the whole layout. A vertical swipe or a
 * tap on that strip (where no child takes the tap) toggles the state.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Only these two states exist here, while the library's PanelState also has ANCHORED, HIDDEN
     * and DRAGGING.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }

    private final int panelHeight;
    private final int touchSlop;
    private PanelState panelState = PanelState.COLLAPSED;
    private float downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The strip height is fixed at 64dp and no layout attribute is read, unlike the library,
        // which defaults to 68dp and lets the layout set it.
        panelHeight = Math.round(64 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // A null state is quietly ignored here, while the library throws IllegalArgumentException,
        // and the panel jumps to its new place at the next layout instead of sliding there.
        if (state != null && state != panelState) {
            panelState = state;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(widthSpec,
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            getChildAt(1).measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            View panel = getChildAt(1);
            int top = panelTop();
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private int panelTop() {
        return panelState == PanelState.EXPANDED ? 0 : Math.max(0, getHeight() - panelHeight);
    }

    private boolean inStrip(float y) {
        int top = panelTop();
        return getChildCount() > 1 && y >= top && y < top + panelHeight;
    }

    private void toggle() {
        setPanelState(panelState == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && inStrip(downY)) {
            float dy = ev.getY() - downY;
            // Up on the collapsed strip expands; down on the expanded strip collapses.
            if ((panelState == PanelState.COLLAPSED && dy < -touchSlop)
                    || (panelState == PanelState.EXPANDED && dy > touchSlop)) {
                toggle();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return inStrip(downY);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && inStrip(downY)
                && Math.abs(ev.getY() - downY) <= touchSlop) {
            toggle();
        }
        return true;
    }
}
