/* Stand-in for the Baidu map SDK's point of interest; the stand-in map shows none, so none is ever reported. */
package com.baidu.mapapi.map;

public class MapPoi {
}
