/*
 * Holds one artist-group membership (member id, role and group name) and converts it to and from a
 * Gson object with the same three keys, so newArtistGroup reads back what toJsonObject writes.
 */
package com.zennero.Zennero.unit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ArtistGroup {
	private int groupMemberId;
	private String groupRole;
	private String groupName;

	private static final String groupMemberIdKey = "group_member_id";
	private static final String groupRoleKey = "group_role";
	private static final String groupNameKey = "group_name";
	
	/**
	 * Declared as JsonElement but always returns a JsonObject; addProperty stores a null role or
	 * name as JSON null.
	 */
	public JsonElement toJsonObject() {
		JsonObject entry = new JsonObject();
		entry.addProperty(groupMemberIdKey, groupMemberId);
		entry.addProperty(groupRoleKey, groupRole);
		entry.addProperty(groupNameKey, groupName);
		return entry;
	}

	/**
	 * Returns null unless data is a JSON object. Missing or non-primitive keys leave the id at 0
	 * and the strings null, and a non-numeric id makes getAsInt throw to the caller.
	 */
	static public ArtistGroup newArtistGroup(JsonElement data){
		ArtistGroup retVal = null;
		if (data != null && data.isJsonObject()){
			JsonObject object = data.getAsJsonObject();
			retVal = new ArtistGroup();
			JsonElement element = object.get(groupMemberIdKey);
			if (element != null && element.isJsonPrimitive()){
				retVal.setGroupMemberId(element.getAsInt());
			}
			
			element = object.get(groupNameKey);
			if (element != null && element.isJsonPrimitive()){
				retVal.setGroupName(element.getAsString());
			}
			
			element = object.get(groupRoleKey);
			if (element != null && element.isJsonPrimitive()){
				retVal.setGroupRole(element.getAsString());
			}
		}
		return retVal;
	}
	
	public int getGroupMemberId() {
		return groupMemberId;
	}

	public void setGroupMemberId(int groupMemberId) {
		this.groupMemberId = groupMemberId;
	}

	public String getGroupRole() {
		return groupRole;
	}

	public void setGroupRole(String groupRole) {
		this.groupRole = groupRole;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
