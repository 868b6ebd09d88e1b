package com.cyvelix.config;

import android.graphics.Color;

/**
 * Look of OrderAttributeActivity's title bar. Colours are ARGB ints, sizes are in sp; an empty
 * content keeps the layout's text. The defaults match the layout's own bar.
 */
public class OrderAttributeActivityUIConfig {

    /**
     * True by default; the title shows unless the host sets this to false.
     */
    private boolean tvTitleVisible = true;
    private float tvTitleTextSize = 18;
    private int tvTitleTextColor = Color.WHITE;
    private String tvTitleContent;
    /**
     * Opaque (alpha ff), and it shares its default with the other two screen configs so the bars
     * match.
     */
    private int titleBarBackground = 0xff263238;

    public boolean isTvTitleVisible() {
        return tvTitleVisible;
    }

    public void setTvTitleVisible(boolean tvTitleVisible) {
        this.tvTitleVisible = tvTitleVisible;
    }

    public float getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public void setTvTitleTextSize(float tvTitleTextSize) {
        this.tvTitleTextSize = tvTitleTextSize;
    }

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public void setTvTitleTextColor(int tvTitleTextColor) {
        this.tvTitleTextColor = tvTitleTextColor;
    }

    public String getTvTitleContent() {
        return tvTitleContent;
    }

    public void setTvTitleContent(String tvTitleContent) {
        this.tvTitleContent = tvTitleContent;
    }

    public int getTitleBarBackground() {
        return titleBarBackground;
    }

    public void setTitleBarBackground(int titleBarBackground) {
        this.titleBarBackground = titleBarBackground;
    }
}
