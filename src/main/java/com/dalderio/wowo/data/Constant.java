/*
 * Fixed lookup from integer type codes 0 to 4 to the display names of place types.
 */
package com.dalderio.wowo.data;

import java.util.HashMap;
import java.util.Map;

public class Constant {
	/**
	 * Filled once in the static block; get returns null for any code outside 0 to 4.
	 */
	public static final Map<Integer, String> typeMap = new HashMap<Integer, String>();

	static {
		typeMap.put(0, "窝窝");
		typeMap.put(1, "景点");
		typeMap.put(2, "住宿");
		typeMap.put(3, "用餐");
		typeMap.put(4, "娱乐");
	}
}
