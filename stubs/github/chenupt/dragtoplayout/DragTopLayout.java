// Stand-in for the DragTopLayout library (not served here): only the members this project calls.
package github.chenupt.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Child 0 is the top view, child 1 the content. Closed, the top view sits above the layout; open,
 * it shows and the content moves down by its height. A downward drag of the unscrolled content opens it,
 * an upward drag folds it; with touch mode off, drags over the children stay theirs.
 */
public class DragTopLayout extends FrameLayout {

    /**
     * The library's PanelState also has SLIDING, used while the panel moves; here getState only
     * ever reports COLLAPSED or EXPANDED.
     */
    public enum PanelState { EXPANDED, COLLAPSED }

    public interface PanelListener {
        void onRefresh();
        void onPanelStateChanged(PanelState panelState);
        void onSliding(float ratio);
    }

    private PanelListener panelListener;
    private PanelState state = PanelState.COLLAPSED;
    private float ratio; // 0 closed .. 1 open
    private ValueAnimator animator;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean shouldIntercept = true;

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragTopLayout listener(PanelListener listener) {
        panelListener = listener;
        return this;
    }

    public PanelState getState() {
        return state;
    }

    public DragTopLayout setTouchMode(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
        return this;
    }

    public void openTopView(boolean animate) {
        settle(PanelState.EXPANDED, animate);
    }

    public void closeTopView(boolean animate) {
        settle(PanelState.COLLAPSED, animate);
    }

    private void settle(PanelState target, boolean animate) {
        if (animator != null) animator.cancel();
        float to = target == PanelState.EXPANDED ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(ratio, to).setDuration(300);
            animator.addUpdateListener(a -> slideTo((float) a.getAnimatedValue()));
            animator.start();
        } else {
            slideTo(to);
        }
        if (state != target) {
            state = target;
            if (panelListener != null) panelListener.onPanelStateChanged(target);
        }
    }

    private void slideTo(float r) {
        ratio = r;
        applyOffset();
        if (panelListener != null) panelListener.onSliding(r);
    }

    private void applyOffset() {
        if (getChildCount() < 2) return;
        int topHeight = getChildAt(0).getHeight();
        getChildAt(0).setTranslationY(-(1 - ratio) * topHeight);
        getChildAt(1).setTranslationY(ratio * topHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private boolean startsDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        return getChildCount() > 1 && (state == PanelState.COLLAPSED
                ? dy > touchSlop && !getChildAt(1).canScrollVertically(-1) : dy < -touchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = shouldIntercept && startsDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) dragging = startsDrag(ev);
                int topHeight = getChildAt(0).getHeight();
                if (dragging && topHeight > 0) {
                    if (animator != null) animator.cancel();
                    float from = state == PanelState.EXPANDED ? 1f : 0f;
                    // Unlike the library, which lets the panel be dragged past fully open and
                    // calls onRefresh when it is released beyond its refresh ratio, this stub
                    // clamps the ratio to 0..1 and never calls onRefresh.
                    slideTo(Math.max(0f, Math.min(1f, from + (ev.getY() - downY) / topHeight)));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ratio > 0.5f) openTopView(true); else closeTopView(true);
                }
                return true;
        }
        return false;
    }
}
