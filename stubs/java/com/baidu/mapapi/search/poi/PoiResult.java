// Stand-in for the Baidu Map SDK, which no registry serves: a plain map renderer stand-in (no tiles are drawn).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** The places found by a search. */
public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi = new ArrayList<PoiInfo>();

    public int getTotalPoiNum() {
        // The SDK counts the places on all pages; here, only those in this list.
        return allPoi.size();
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
