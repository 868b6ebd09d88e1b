/*
 * Shared integer status constants, with zero as the success value.
 */
package com.cyvelix.model.service;

public class StatusCode {
    public static final int SUCCESS = 0;
    // 宏功能
    public static final int MACROS_ACTION = 10;
}
