// Stand-in for the alphabet index fast-scroll RecyclerView library (not served here): only the members this project calls.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the adapter's SectionIndexer sections as an index bar at the right edge; touching the bar
 * scrolls to the section's first position and shows its letter as a preview in the middle.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private float barWidth, barMargin, barAlpha = 0.6f;
    private int cornerRadius = 5, indexTextSize = 12, previewTextSize = 50;
    private boolean strokeVisible = true, barVisible = true;
    private int barColor = Color.BLACK, previewColor = Color.DKGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private String previewText;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        // The library reads index-bar settings from the view's XML attributes in this constructor;
        // this stub ignores them, so only the defaults above and later setter calls take effect.
        super(context, attrs);
        barWidth = px(TypedValue.COMPLEX_UNIT_DIP, 20);
        barMargin = px(TypedValue.COMPLEX_UNIT_DIP, 5);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexbarWidth(float width) { barWidth = width; invalidate(); }
    public void setIndexbarMargin(float margin) { barMargin = margin; invalidate(); }
    public void setIndexBarCornerRadius(int radius) { cornerRadius = radius; invalidate(); }
    public void setIndexBarTransparentValue(float alpha) { barAlpha = alpha; invalidate(); }
    public void setIndexBarStrokeVisibility(boolean visible) { strokeVisible = visible; invalidate(); }
    public void setIndexTextSize(int sp) { indexTextSize = sp; invalidate(); }
    public void setPreviewTextSize(int sp) { previewTextSize = sp; invalidate(); }
    public void setPreviewColor(String color) { previewColor = Color.parseColor(color); invalidate(); }
    public void setIndexBarColor(String color) { barColor = Color.parseColor(color); invalidate(); }
    public void setIndexBarVisibility(boolean visible) { barVisible = visible; invalidate(); }

    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    private Object[] sections() {
        Object[] s = getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
        return barVisible && s != null && s.length > 0 ? s : null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) return;
        bar.set(getWidth() - barMargin - barWidth, barMargin, getWidth() - barMargin, getHeight() - barMargin);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(barColor);
        paint.setAlpha((int) (barAlpha * 255));
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        if (strokeVisible) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, indexTextSize));
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * i + (step + paint.getTextSize()) / 2 - paint.descent(), paint);
        }
        if (previewText != null) {
            paint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, previewTextSize));
            float half = paint.getTextSize() * 0.75f;
            paint.setColor(previewColor);
            canvas.drawRoundRect(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half, getHeight() / 2f + half, half / 4, half / 4, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(previewText, getWidth() / 2f, getHeight() / 2f + (paint.getTextSize() / 2 - paint.descent()), paint);
        }
    }

    private boolean onBar(MotionEvent ev) {
        return sections() != null && ev.getX() >= getWidth() - barMargin - barWidth && ev.getX() <= getWidth() - barMargin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (ev.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (previewText == null && !(action == MotionEvent.ACTION_DOWN && onBar(ev))) return super.onTouchEvent(ev);
        Object[] sections = sections();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || sections == null) {
            previewText = null;
        } else {
            float top = barMargin, height = getHeight() - 2 * barMargin;
            int index = Math.max(0, Math.min(sections.length - 1, (int) ((ev.getY() - top) * sections.length / height)));
            previewText = String.valueOf(sections[index]);
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(index);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        invalidate();
        return true;
    }
}
