package com.zennero.Zennero.events;

/**
 * Posted when a search is asked for with the query.
 */
public class SearchBeatEvent {
    public String query;

    public SearchBeatEvent(String query) {
        this.query = query;
    }
}
