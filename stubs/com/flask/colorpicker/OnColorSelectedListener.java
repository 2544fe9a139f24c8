// Stand-in for the colour picker library (not served here): only the members this project calls.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
