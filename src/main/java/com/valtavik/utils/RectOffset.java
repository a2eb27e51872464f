/*
 * Holds four integer edge offsets, which are fixed at construction since no setters exist; ZERO is
 * a shared all-zero instance.
 */
package com.valtavik.utils;

@SuppressWarnings({"unused", "RedundantSuppression"})
public final class RectOffset {

    public static final RectOffset ZERO = new RectOffset(0, 0, 0, 0);

    private int left;
    private int right;
    private int top;
    private int bottom;

    // Arguments go in the order left, right, top, bottom.
    public RectOffset(int left, int right, int top, int bottom) {
        this.left   = left;
        this.right  = right;
        this.top    = top;
        this.bottom = bottom;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }
}
