// Stand-in for the Baidu Map SDK, which no registry serves: a plain map renderer stand-in (no tiles are drawn).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** The details of one place. */
public class PoiDetailResult extends SearchResult {
}
