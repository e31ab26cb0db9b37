/*
 * Holds a fixed debug switch that other code reads through isDebug().
 */
package com.prirevia.android.util;

public class AppConfig {
	private static final boolean isDebug = false;

	public static boolean isDebug() {
		return AppConfig.isDebug;
	}
}
