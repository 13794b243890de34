package com.dradenor.sdk.widget;

/**
 * Interface definition for callback when the scale changes
 * 当显示的图片缩放时，监听的回调接口主要是开发者使用
 */
public interface OnScaleChangedListener {

    /**
     * Callback for when the scale changes
     * 当缩放变更时，回调该函数给开发者使用
     * @param scaleFactor the scale factor (less than 1 for zoom out, greater than 1 for zoom in)
     *                   该参数主要是缩放因子
     * @param focusX focal point X position
     *               横坐标
     * @param focusY focal point Y position
     *               纵坐标
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
