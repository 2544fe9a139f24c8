// Stand-in for the GuideView library (not served here): only the members this project calls.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/** A dimmed full-window overlay on the activity's decor view with the title beside the target view. */
public class GuideView extends FrameLayout {

    private final View target;
    private final TextView titleView;
    private final GuideListener listener;
    private final DismissType dismissType;

    private GuideView(Builder b) {
        super(b.context);
        target = b.target;
        listener = b.listener;
        dismissType = b.dismissType;
        // The library leaves the target's area clear of the dim and draws a pointer line to the
        // message; this stub dims the whole window, the target included.
        setBackgroundColor(0xB3000000);
        titleView = new TextView(b.context);
        titleView.setText(b.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleTextSize);
        titleView.setTextColor(Color.BLACK);
        int pad = getResources().getDisplayMetrics().widthPixels * 3 / 100;
        titleView.setPadding(pad, pad, pad, pad);
        GradientDrawable back = new GradientDrawable();
        back.setColor(Color.WHITE);
        back.setCornerRadius(pad);
        titleView.setBackground(back);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // The title goes below the target when the target is in the upper half, else above it.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int[] own = new int[2], at = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(at);
        int tx = at[0] - own[0], ty = at[1] - own[1];
        int w = titleView.getMeasuredWidth(), h = titleView.getMeasuredHeight(), gap = getHeight() / 50;
        int x = Math.max(0, Math.min(getWidth() - w, tx + target.getWidth() / 2 - w / 2));
        int y = ty + target.getHeight() / 2 < getHeight() / 2 ? ty + target.getHeight() + gap : ty - gap - h;
        titleView.layout(x, y, x + w, y + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dismissType == DismissType.anywhere) {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) listener.onDismiss(target);
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private View target;
        private int titleTextSize = 16;
        private GuideListener listener;
        private DismissType dismissType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTargetView(View view) {
            target = view;
            return this;
        }

        // No content text is set by this project, so there is nothing to size.
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDismissType(DismissType type) {
            dismissType = type;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
