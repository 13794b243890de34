/*
 * Listener interface that reports a tapped view together with the x and y of the tap.
 */
package com.dradenor.sdk.impl;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);

}
