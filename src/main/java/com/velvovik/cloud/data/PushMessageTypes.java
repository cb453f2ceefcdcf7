/*
 * Holds the fixed set of push message type names as one shared list, filled once by the static
 * initializer when the class is first loaded. Insertion order is kept, and blank lines group the
 * names by enterprise, group, organisation, organisation group, member, account and login topics.
 */
package com.velvovik.cloud.data;

import java.util.ArrayList;

public class PushMessageTypes {
	/**
	 * The field is final, but the list itself is a mutable ArrayList, so any added or removed
	 * entry changes it for every reader. Lookups with contains scan its 34 entries in order.
	 */
	public static final ArrayList<String> messageTypes;
	
	static {
		messageTypes = new ArrayList<String>();
		
		messageTypes.add("modify_member");
		messageTypes.add("modify_ent");
		messageTypes.add("join_ent");
		messageTypes.add("modify_ent_member");
		messageTypes.add("quit_ent");
		messageTypes.add("add_ent_role");
		messageTypes.add("modify_ent_role");
		messageTypes.add("del_ent_role");
		
		messageTypes.add("join_group");
		messageTypes.add("quit_group");
		
		messageTypes.add("modify_org");
		messageTypes.add("join_org");
		messageTypes.add("quit_org");
		messageTypes.add("del_org");
		messageTypes.add("modify_org_role");
		messageTypes.add("modify_org_state");
		
		messageTypes.add("join_org_group");
		messageTypes.add("quit_org_group");
		messageTypes.add("modify_org_group_role");
		
		messageTypes.add("modify_member_ent");
		messageTypes.add("api_ent");
		messageTypes.add("org_invite");
		messageTypes.add("member_upgrade");
		messageTypes.add("notify_admin");
		messageTypes.add("api_member");
		
		messageTypes.add("offline");
		messageTypes.add("favorite");
		messageTypes.add("quit_dialog");
		messageTypes.add("bind_device");
		messageTypes.add("service_overdue");
		
		messageTypes.add("bbs_reply");
		messageTypes.add("tutorial");
		
		messageTypes.add("login_other_place");
		messageTypes.add("login_diff_ip");
	}
}
