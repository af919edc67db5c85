// Stand-in for the Baidu Map SDK, which no registry serves: a plain map renderer stand-in (no tiles are drawn).
package com.baidu.mapapi.search.poi;

/** The order of nearby search results. */
public enum PoiSortType {
    comprehensive,
    distance_from_near_to_far
}
