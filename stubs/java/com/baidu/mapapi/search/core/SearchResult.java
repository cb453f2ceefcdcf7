// Stand-in for the Baidu map/location SDK (not served): the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, NETWORK_ERROR, NETWORK_TIME_OUT, PERMISSION_UNFINISHED }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
