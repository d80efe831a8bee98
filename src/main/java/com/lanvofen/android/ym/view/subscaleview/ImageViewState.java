/*
 * Immutable display state handed to setImage; it keeps the center as two floats and builds a new
 * PointF in getCenter, so callers cannot change the stored center.
 */
package com.lanvofen.android.ym.view.subscaleview;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * 显示状态：缩放比例、中心点（图片坐标）和旋转角度
 */
public class ImageViewState implements Serializable {

    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int orientation;

    /**
     * center must be non-null; its coordinates are copied at once, so later changes to the passed
     * PointF have no effect here.
     */
    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }
}
