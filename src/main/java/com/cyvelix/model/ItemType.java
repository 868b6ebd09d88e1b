package com.cyvelix.model;

/**
 * What EntityBuilder.buildEntityByType builds from a fastjson object (ParseCloud).
 */
public enum ItemType {
    /**
     * A new constant also needs a branch in buildEntityByType, or it yields null.
     */
    MESSAGESTATUS
}
