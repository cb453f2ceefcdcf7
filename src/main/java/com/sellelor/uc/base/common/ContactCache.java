/*
 * Keeps one eagerly built, process-wide cache: a contact list that callers set and read directly,
 * and an object list that each storeList replaces and versions.
 */
package com.sellelor.uc.base.common;

import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.List;

public class ContactCache {
	private static final ContactCache instance;
	static{
		instance = new ContactCache();
	}
	
	public static ContactCache getInstance(){
		return instance;
	}
	
	private List<Object> objects;
	private List<PhoneContacter> contacts;
	private int version;
	
	private ContactCache(){
		objects = new ArrayList<Object>();
		contacts = new ArrayList<PhoneContacter>();
		version = 0;
	}
	
	public <T> int storeList(List<T> list){
		// Refills the same list in place, so a list handed out earlier by getList changes as well;
		// getList returns null to a caller holding an older version.
		objects.clear();
		objects.addAll(list);
		return ++version;
	}
	
	public List<Object> getList(int _version){
		if(version == _version){
			return objects;
		}else{
			return null;
		}
	}

	public void setContacts(List<PhoneContacter> contacts) {
		this.contacts = contacts;
	}

	public List<PhoneContacter> getContacts() {
		return contacts;
	}
}
