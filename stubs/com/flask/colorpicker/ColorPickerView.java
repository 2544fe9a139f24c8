// Stand-in for the colour picker library (not served here): only the members this project calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/**
 * A grid of colour swatches: the initial colour followed by `density` colours spread over the hues,
 * with an optional preview strip of the selected one. Tapping a swatch selects and marks it.
 */
public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE { FLOWER }

    private final Integer[] colors;
    private final View[] swatches;
    private final View preview;
    private final OnColorSelectedListener listener;
    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density, boolean showPreview,
                           OnColorSelectedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
        selectedColor = initialColor;
        int w = getResources().getDisplayMetrics().widthPixels;
        setPadding(w * 4 / 100, w * 4 / 100, w * 4 / 100, 0);
        preview = new View(context);
        preview.setVisibility(showPreview ? VISIBLE : GONE);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, w * 8 / 100));
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        addView(grid);
        colors = new Integer[density + 1];
        swatches = new View[density + 1];
        colors[0] = initialColor;
        for (int i = 1; i <= density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * (i - 1) / density, 1f, 1f});
        }
        for (int i = 0; i < colors.length; i++) {
            final int color = colors[i];
            swatches[i] = new View(context);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = lp.height = w * 10 / 100;
            lp.setMargins(w / 100, w / 100, w / 100, w / 100);
            grid.addView(swatches[i], lp);
            swatches[i].setOnClickListener(v -> select(color));
        }
        select(initialColor);
    }

    // Marks the swatch of the colour with a white ring and shows it in the preview.
    private void select(int color) {
        boolean changed = color != selectedColor;
        selectedColor = color;
        boolean marked = false;
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(colors[i]);
            if (!marked && colors[i] == color) {
                d.setStroke(getResources().getDisplayMetrics().widthPixels / 100, Color.WHITE);
                marked = true;
            }
            swatches[i].setBackground(d);
        }
        preview.setBackgroundColor(color);
        if (changed && listener != null) listener.onColorSelected(color);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
