// Stand-in for the Baidu map/location SDK (not served): suggested places for a typed text.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
