package com.cyvelix.model;

/**
 * Send state of a ticket reply (Comment): being sent, sent, or failed (long press resends).
 */
public enum MessageStatu {
    /**
     * KFSDKEntityBuilder.buildComment always sets SUCCESS on comments parsed from the server.
     */
    SENDING, SUCCESS, FAILED
}
