/*
 * Holds the screen width in pixels as a shared static, set by MainActivity on create.
 */
package com.dalderio.wowo.data;

public class Screen {
	public static int screenWidth;
}
