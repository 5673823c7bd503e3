package com.ixtania.myplay.activity.util.search;

import java.util.List;

/**
 * Source that maps a query string to matching LyricLine results.
 */
public interface ResultLookup
{
	/**
	 * Returns a list of results matching the given charSequence param.
	 * @param charSequence Character sequence to search results for.
	 */
	public List<LyricLine> search(String charSequence);
}
