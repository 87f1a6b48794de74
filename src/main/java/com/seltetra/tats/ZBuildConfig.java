/*
 * Holds a single compile-time flag, sdebug, set to false.
 */
package com.seltetra.tats;

public class ZBuildConfig {
    public static final boolean sdebug = false;
}
