package com.cyvelix.model;

/**
 * Content KF5Application can hold for the host; nothing in the library fills or reads it.
 */
public class Content {
}
