/*
 * Holds the version string that GHome.getGHomeSDKVersion returns.
 */
package com.velrizo.sdk;

/**
 * SDK 版本号
 */
public class Version {

	public static final String VERSION = "5.0.0.37";

}
