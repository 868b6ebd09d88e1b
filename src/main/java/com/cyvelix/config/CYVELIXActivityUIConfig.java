/*
 * Holds one process-wide, static UI config per screen. The host sets a config before it starts the
 * screen, and the screen reads it through the matching getter. A value stays in place until it is
 * replaced, so it also applies to every later start of that screen. Setting it to null restores
 * the layout's own look.
 */
package com.cyvelix.config;

/**
 * 界面配置: the host sets a UI config per screen before starting it; a screen whose config is
 * null keeps the look of its layout.
 */
public class CYVELIXActivityUIConfig {

    /**
     * Static and shared across the process, so a set from one place is seen by every later start
     * of that screen.
     */
    private static FeedBackActivityUIConfig feedBackActivityUIConfig;
    private static FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig;
    private static OrderAttributeActivityUIConfig orderAttributeActivityUIConfig;

    public static FeedBackActivityUIConfig getFeedBackActivityUIConfig() {
        return feedBackActivityUIConfig;
    }

    public static void setFeedBackActivityUIConfig(FeedBackActivityUIConfig feedBackActivityUIConfig) {
        CYVELIXActivityUIConfig.feedBackActivityUIConfig = feedBackActivityUIConfig;
    }

    public static FeedBackDetailsActivityUIConfig getFeedBackDetailsActivityUIConfig() {
        return feedBackDetailsActivityUIConfig;
    }

    public static void setFeedBackDetailsActivityUIConfig(FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig) {
        CYVELIXActivityUIConfig.feedBackDetailsActivityUIConfig = feedBackDetailsActivityUIConfig;
    }

    public static OrderAttributeActivityUIConfig getOrderAttributeActivityUIConfig() {
        return orderAttributeActivityUIConfig;
    }

    public static void setOrderAttributeActivityUIConfig(OrderAttributeActivityUIConfig orderAttributeActivityUIConfig) {
        CYVELIXActivityUIConfig.orderAttributeActivityUIConfig = orderAttributeActivityUIConfig;
    }
}
