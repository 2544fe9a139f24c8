package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import zennotec.launcher.jarvis.HomeFragment;

/**
 * A transparent view over the time widget: a tap opens the zoomed calendar.
 */
public class SwipeCatcher extends View {
    float downX, downY;

    public SwipeCatcher(Context context) {
        super(context);
    }

    public SwipeCatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a tap counts; a move beyond the touch slop is a swipe.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        HomeFragment.zoomInCalendar(getContext());
        return true;
    }
}
