package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * Position within the results of a discover search, handed back with the next request.
 */
public class DiscoverSearchResultIndexer {
}
