/*
 * An empty class with no fields, methods or constructors declared.
 */
package com.cyvelix.utils;

public class HttpUtil {
}
