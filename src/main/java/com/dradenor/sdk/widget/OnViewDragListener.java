/*
 * Single-method callback reporting a drag as its X and Y offsets.
 */
package com.dradenor.sdk.widget;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
