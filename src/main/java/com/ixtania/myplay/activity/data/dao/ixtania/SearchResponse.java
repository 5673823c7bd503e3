/*
 * Holds one page of results with the total count from the JSON, plus three request terms that
 * carry no @Expose and are set through the setters.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of search results. The query, type and type id are those of the request, so that the
 * next page can be asked for with the same terms.
 */
public class SearchResponse {

    @Expose
    @SerializedName("results")
    private List<MediaItem> results;

    /**
     * Counts every match, not just this page, so it can exceed results.size(), e.g. 120 matches
     * against a page of 20.
     */
    @Expose
    @SerializedName("total_count")
    private int totalCount;

    private String query;

    private String type;

    private String typeId;

    /**
     * Null when the JSON has no "results" key.
     */
    public List<MediaItem> getResults() {
        return results;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
