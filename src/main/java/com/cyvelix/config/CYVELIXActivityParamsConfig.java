package com.cyvelix.config;

/**
 * 参数配置: extra request parameters the host sets for a screen; null means none.
 */
public class CYVELIXActivityParamsConfig {

    /**
     * Static, so one value serves the whole process and is kept until replaced; null until the
     * host sets one.
     */
    private static FeedBackActivityParamsConfig feedBackActivityParamsConfig;

    public static FeedBackActivityParamsConfig getFeedBackActivityParamsConfig() {
        return feedBackActivityParamsConfig;
    }

    public static void setFeedBackActivityParamsConfig(FeedBackActivityParamsConfig feedBackActivityParamsConfig) {
        CYVELIXActivityParamsConfig.feedBackActivityParamsConfig = feedBackActivityParamsConfig;
    }
}
