package com.zennero.Zennero.events;

/**
 * Posted when a search is asked for with the query.
 */
public class SearchUserEvent {
    public String query;

    public SearchUserEvent(String query) {
        this.query = query;
    }
}
