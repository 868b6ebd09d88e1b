/*
 * Mutable settings for FeedBackDetailsActivity's title bar. The title can be hidden and has its
 * own size, colour and text, and the attribute text has its own size, colour and text. Every field
 * starts at a default and changes only through its setter.
 */
package com.cyvelix.config;

import android.graphics.Color;

/**
 * Look of FeedBackDetailsActivity's title bar: the title and the ticket-attribute ("attr") text.
 * Colours are ARGB ints, sizes are in sp; an empty content keeps the layout's text. The defaults
 * match the layout's own bar.
 */
public class FeedBackDetailsActivityUIConfig {

    /**
     * true by default, so the title shows unless the host hides it.
     */
    private boolean tvTitleVisible = true;
    private float tvTitleTextSize = 18;
    private int tvTitleTextColor = Color.WHITE;
    /**
     * null by default, like tvAttrContent.
     */
    private String tvTitleContent;
    /**
     * The attribute text defaults to 14 sp, smaller than the 18 sp title.
     */
    private float tvAttrTextSize = 14;
    private int tvAttrTextColor = Color.WHITE;
    private String tvAttrContent;
    /**
     * Alpha ff makes the bar opaque. This is the same default as the other screens' configs.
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

    public float getTvAttrTextSize() {
        return tvAttrTextSize;
    }

    public void setTvAttrTextSize(float tvAttrTextSize) {
        this.tvAttrTextSize = tvAttrTextSize;
    }

    public int getTvAttrTextColor() {
        return tvAttrTextColor;
    }

    public void setTvAttrTextColor(int tvAttrTextColor) {
        this.tvAttrTextColor = tvAttrTextColor;
    }

    public String getTvAttrContent() {
        return tvAttrContent;
    }

    public void setTvAttrContent(String tvAttrContent) {
        this.tvAttrContent = tvAttrContent;
    }

    public int getTitleBarBackground() {
        return titleBarBackground;
    }

    public void setTitleBarBackground(int titleBarBackground) {
        this.titleBarBackground = titleBarBackground;
    }
}
