package com.wellatec.jdlinkdealer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.wellatec.jdlinkdealer";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "store";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.15";

    public static final long appBuildTime = 1624614595307L;
}
