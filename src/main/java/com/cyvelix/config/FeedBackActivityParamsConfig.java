package com.cyvelix.config;

/**
 * Parameters for FeedBackActivity: customField is sent unchanged as "custom_fields" with a new
 * ticket.
 */
public class FeedBackActivityParamsConfig {

    /**
     * Null until set; this class neither parses nor checks the string.
     */
    private String customField;

    public String getCustomField() {
        return customField;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }
}
