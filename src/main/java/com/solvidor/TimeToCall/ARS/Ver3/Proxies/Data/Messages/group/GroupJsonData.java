/*
 * Gson-exposed group record of an id, a name and a member array; SystemGroupData pairs it with a
 * message type.
 */
package com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group;

import com.google.gson.annotations.Expose;

public class GroupJsonData {
	@Expose
	private String groupId;
	@Expose
	private String name;
	@Expose
	private ContactDetailsGroup[] members;
	
	/**
	 * The defaults are non-null, so a default instance has zero members rather than a null array.
	 */
	public GroupJsonData() {
		groupId = "";
		name 	= "Unknown group";
		members	= new ContactDetailsGroup[0];
	}
	
	public GroupJsonData(String groupId, String name, ContactDetailsGroup[] members) {
		this.groupId 	= groupId;
		this.name 		= name;
		this.members 	= members;
	}
	
	public String getGroupId() {
		return groupId;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this object.
	 */
	public ContactDetailsGroup[] getMembers() {
		return members;
	}

	public String getName() {
		return name;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMembers(ContactDetailsGroup[] members) {
		this.members = members;
	}

	public void setName(String name) {
		this.name = name;
	}

}
