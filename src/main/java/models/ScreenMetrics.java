/*
 * A mutable holder of window measurements filled field by field through setters; every value reads
 * 0 until it is set.
 */
package models;

/**
 * The window's size in pixels, its density and the status bar height, as MainActivity reads them.
 */
public class ScreenMetrics {
    private float density;
    private int width;
    private int height;
    /**
     * Kept in pixels like the width and height, so layout math can subtract it directly.
     */
    private int statusBarHeight;

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
