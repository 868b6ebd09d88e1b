package com.zaldarix.model;

/**
 * What a chat row shows, one kind per view holder.
 */
public enum MessageType {
    /**
     * FILE is assigned to received uploads that are not images.
     */
    TEXT, IMAGE, VOICE, FILE, DATE
}
