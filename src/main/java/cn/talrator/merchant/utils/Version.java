/*
 * Holds the app's version text and a debug-mode flag.
 */
package cn.talrator.merchant.utils;

public class Version {
    public static final String VERSION = "1.0.24";
	public static final boolean DEBUG = true;	//DEBUG模式开关
}
