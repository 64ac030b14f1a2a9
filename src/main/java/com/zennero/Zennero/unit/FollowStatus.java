/*
 * Names the four follow states between users, each with a fixed int code from 0 to 3 and a
 * lowercase string key. getKey turns a state into its key, and FollowStatusConverter turns a key
 * back into a state.
 */
package com.zennero.Zennero.unit;

public enum FollowStatus {
	FOLLOW_STATUS_NONE(0),
	FOLLOW_STATUS_REQUESTED(1),
	FOLLOW_STATUS_ACCEPTED(2),
	FOLLOW_STATUS_SELF(3);
	
	public static final String FOLLOW_STATUS_NONE_KEY = "none";
	public static final String FOLLOW_STATUS_REQUESTED_KEY = "requested";
	public static final String FOLLOW_STATUS_ACCEPTED_KEY = "accepted";
	public static final String FOLLOW_STATUS_SELF_KEY = "self";
	
	private int type;
	
	private FollowStatus(int type) {
		this.type = type;
	}
	
	public int getFollowStatus() {
		return this.type;
	}
	
	/**
	 * The string key of this status, as unit.User keeps it.
	 */
	public String getKey() {
		switch (this) {
			case FOLLOW_STATUS_REQUESTED:
				return FOLLOW_STATUS_REQUESTED_KEY;
			case FOLLOW_STATUS_ACCEPTED:
				return FOLLOW_STATUS_ACCEPTED_KEY;
			case FOLLOW_STATUS_SELF:
				return FOLLOW_STATUS_SELF_KEY;
			default:
				return FOLLOW_STATUS_NONE_KEY;
		}
	}
	
	public static class FollowStatusConverter {
		/**
		 * Matching ignores case, so "Requested" gives FOLLOW_STATUS_REQUESTED. Any other string
		 * maps to FOLLOW_STATUS_NONE, while a null type throws NullPointerException from
		 * equalsIgnoreCase.
		 */
		public static FollowStatus getFollowStatusFromString(String type) {
			if(type.equalsIgnoreCase(FOLLOW_STATUS_REQUESTED_KEY)) {
				return FOLLOW_STATUS_REQUESTED;
			} else if (type.equalsIgnoreCase(FOLLOW_STATUS_ACCEPTED_KEY)) {
				return FOLLOW_STATUS_ACCEPTED;
			} else if (type.equalsIgnoreCase(FOLLOW_STATUS_SELF_KEY)) {
				return FOLLOW_STATUS_SELF;
			} else {
				return FOLLOW_STATUS_NONE;
			}
			
		}
	}
}
