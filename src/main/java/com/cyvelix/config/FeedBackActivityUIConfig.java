/*
 * Mutable settings for FeedBackActivity's title bar: the title text, the commit button's text, and
 * the commit button's colours for its normal and pressed states. Each field starts at a default
 * and changes only through its setter.
 */
package com.cyvelix.config;

import android.graphics.Color;

/**
 * Look of FeedBackActivity's title bar. Colours are ARGB ints, sizes are in sp; an empty content
 * keeps the layout's text. The defaults match the layout's own bar.
 */
public class FeedBackActivityUIConfig {

    /**
     * The title colour defaults to opaque white.
     */
    private int tvTitleTextColor = Color.WHITE;
    private float tvTitleTextSize = 18;
    /**
     * null by default. Nothing in this class sets it to empty.
     */
    private String tvTitleContent;
    private int tvCommitTextColor = Color.WHITE;
    private float tvCommitTextSize = 16;
    private String tvCommitContent;
    /**
     * 0xffa0a0a0 has alpha ff, so the pressed colour is fully opaque.
     */
    private int tvCommitPressedTextColor = 0xffa0a0a0;
    /**
     * The colour used while the commit button is not pressed. It defaults to the same white as
     * tvCommitTextColor.
     */
    private int tvCommitNormalTextColor = Color.WHITE;
    /**
     * The alpha byte ff makes the bar background opaque. A colour with a lower alpha would let the
     * content under the bar show through.
     */
    private int titleBarBackground = 0xff263238;

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public void setTvTitleTextColor(int tvTitleTextColor) {
        this.tvTitleTextColor = tvTitleTextColor;
    }

    public float getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public void setTvTitleTextSize(float tvTitleTextSize) {
        this.tvTitleTextSize = tvTitleTextSize;
    }

    public String getTvTitleContent() {
        return tvTitleContent;
    }

    public void setTvTitleContent(String tvTitleContent) {
        this.tvTitleContent = tvTitleContent;
    }

    public int getTvCommitTextColor() {
        return tvCommitTextColor;
    }

    public void setTvCommitTextColor(int tvCommitTextColor) {
        this.tvCommitTextColor = tvCommitTextColor;
    }

    public float getTvCommitTextSize() {
        return tvCommitTextSize;
    }

    public void setTvCommitTextSize(float tvCommitTextSize) {
        this.tvCommitTextSize = tvCommitTextSize;
    }

    public String getTvCommitContent() {
        return tvCommitContent;
    }

    public void setTvCommitContent(String tvCommitContent) {
        this.tvCommitContent = tvCommitContent;
    }

    public int getTvCommitPressedTextColor() {
        return tvCommitPressedTextColor;
    }

    public void setTvCommitPressedTextColor(int tvCommitPressedTextColor) {
        this.tvCommitPressedTextColor = tvCommitPressedTextColor;
    }

    public int getTvCommitNormalTextColor() {
        return tvCommitNormalTextColor;
    }

    public void setTvCommitNormalTextColor(int tvCommitNormalTextColor) {
        this.tvCommitNormalTextColor = tvCommitNormalTextColor;
    }

    public int getTitleBarBackground() {
        return titleBarBackground;
    }

    public void setTitleBarBackground(int titleBarBackground) {
        this.titleBarBackground = titleBarBackground;
    }
}
