/*
 * Wraps one search hit that is a beat, a user or a tag, chosen by the type given to the
 * constructor; only the matching getter can return non-null.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;

public class SearchResult {
	private Beat beat;
	private User user;
	private String tag;
	private SearchResultType type;
	
	public SearchResult(SearchResultType type, JsonElement data) {
		this.type = type;
		// type must be non-null for the switch. GENERAL fills nothing, and TAG needs non-null data
		// since isJsonPrimitive is called on it.
		switch (type) {
			case SEARCH_RESULT_TYPE_BEAT:
				Beat beat = Beat.newBeat(data);
				if(beat != null) {
					this.beat = beat;
				}
				break;
			case SEARCH_RESULT_TYPE_USER:
				User user = User.newUser(data);
				if(user != null) {
					this.user = user;
				}
				break;
			case SEARCH_RESULT_TYPE_TAG:
				if(data.isJsonPrimitive()) {
					String tag = data.getAsString();
					if(tag != null) {
						this.tag = tag;
					}
				}
				break;
			default:
				break;
		}
	}

	public Beat getBeat() {
		return beat;
	}

	public User getUser() {
		return user;
	}

	public String getTag() {
		return tag;
	}
	
	public SearchResultType getType() {
		return type;
	}
	
	public enum SearchResultType {
		SEARCH_RESULT_TYPE_GENERAL,
		SEARCH_RESULT_TYPE_BEAT,
		SEARCH_RESULT_TYPE_USER,
		SEARCH_RESULT_TYPE_TAG;
	}
}
