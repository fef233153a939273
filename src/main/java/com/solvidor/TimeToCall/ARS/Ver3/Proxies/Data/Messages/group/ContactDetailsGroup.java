/*
 * Holds one group member's user id, display name, role and mute setting in Gson-exposed fields;
 * equals and hashCode both look only at the display name.
 */
package com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group;

import com.google.gson.annotations.Expose;
import com.solvidor.common.util.NullSafeStrings;

/**
 * User details parsed from json
 */
public class ContactDetailsGroup {
	@Expose
	private String userId;
	@Expose
	private String displayName;
	@Expose
	private String role;
	@Expose
	private String muteNotify;
	
	private boolean mIsActive;
	
	public ContactDetailsGroup(String userId, String displayName, boolean isAdmin, boolean isActive) {
		this.userId 		= userId;
		this.displayName	= displayName;
		// An admin gets OWNER and anyone else GROUP_ROLE_MEMBER; the constructor leaves muteNotify
		// null.
		this.role			= (isAdmin ? "OWNER" : "GROUP_ROLE_MEMBER");
		this.mIsActive		= isActive;
	}

	@Override
	public boolean equals(Object other) {
		// Two members with the same display name are equal even if their userIds differ, so a
		// hashed set keeps only one of them.
		if (other instanceof ContactDetailsGroup) {
			String name1 = ((ContactDetailsGroup)other).getDisplayName();
			String name2 = this.getDisplayName();
			return NullSafeStrings.areEqual(name1, name2);
		} else {
			return false;
		}
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public String getMuteNotify() {
		return muteNotify;
	}

	public String getRole() {
		return role;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, and a null name hashes to 0.
		return displayName == null ? 0 : displayName.hashCode();
	}
	
	public boolean isActive() {
		return mIsActive;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setMuteNotify(String muteNotify) {
		this.muteNotify = muteNotify;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	
}
