// Stand-in for the DragLinearLayout library (not served here): only the members this project calls.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/** A vertical LinearLayout whose draggable children follow the finger from their handle and swap past neighbours. */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Map<View, View> handles = new HashMap<>();
    private OnViewSwapListener swapListener;
    private View dragged;
    private float grabOffset;

    public DragLinearLayout(Context context) {
        // Unlike the library, whose constructor forces VERTICAL orientation, this stub keeps
        // LinearLayout's horizontal default, so the vertical swapping below only fits a layout set
        // to vertical elsewhere.
        super(context);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void setViewDraggable(View child, View handle) {
        handles.put(child, handle);
    }

    // A touch that starts on a handle is taken from the children and drives the drag.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) return dragged != null;
        Rect r = new Rect();
        for (Map.Entry<View, View> e : handles.entrySet()) {
            View handle = e.getValue();
            if (e.getKey().getParent() != this) continue;
            r.set(0, 0, handle.getWidth(), handle.getHeight());
            offsetDescendantRectToMyCoords(handle, r);
            if (r.contains((int) ev.getX(), (int) ev.getY())) {
                dragged = e.getKey();
                grabOffset = ev.getY() - dragged.getTop();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged == null) return false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            dragged.setTranslationY(ev.getY() - grabOffset - dragged.getTop());
            float centre = ev.getY() - grabOffset + dragged.getHeight() / 2f;
            int index = indexOfChild(dragged);
            View next = getChildAt(index + 1);
            View previous = getChildAt(index - 1);
            if (next != null && handles.containsKey(next) && centre > (next.getTop() + next.getBottom()) / 2f) {
                swap(index, next, index + 1);
            } else if (previous != null && handles.containsKey(previous) && centre < (previous.getTop() + previous.getBottom()) / 2f) {
                swap(index, previous, index - 1);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The library animates the released view settling into its slot; this stub snaps it
            // back at once.
            dragged.setTranslationY(0);
            dragged = null;
        }
        return true;
    }

    // Moves the neighbour to the other side of the dragged view and places both at once.
    private void swap(int index, View other, int otherIndex) {
        View first = dragged;
        boolean down = otherIndex > index;
        int firstShift = down ? other.getBottom() - first.getBottom() : other.getTop() - first.getTop();
        int otherShift = down ? first.getTop() - other.getTop() : first.getBottom() - other.getBottom();
        removeViewAt(otherIndex);
        addView(other, index);
        first.offsetTopAndBottom(firstShift);
        other.offsetTopAndBottom(otherShift);
        first.setTranslationY(first.getTranslationY() - firstShift);
        if (swapListener != null) swapListener.onSwap(first, index, other, otherIndex);
    }
}
