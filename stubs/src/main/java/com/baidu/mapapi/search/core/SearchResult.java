// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.search.core;

/**
 * Base of search results: the error code of the search.
 */
public class SearchResult {

    public ERRORNO error;

    /**
     * Outcome of a search.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR
    }
}
