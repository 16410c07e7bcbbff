package com.zalralix.family.assistant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class ScanResultGroups {

	private HashMap groups;
	final WifiOperation owner;

	ScanResultGroups(WifiOperation owner) {
		this.owner = owner;
		groups = new HashMap();
	}

	/**
	 * An unknown key yields an immutable empty list, so callers may iterate over it but must never
	 * add to it.
	 */
	final List getGroup(Object group) {
		List l = (List) groups.get(group);
		if(l == null)
			l = Collections.emptyList();
		return l;
	}

	/**
	 * The list for a key is created on its first add.
	 */
	final void addToGroup(Object group, Object o) {
		List l;
		List oldGroup = (List) groups.get(group);
		if(oldGroup != null)
			l = oldGroup;
		else {
			l = new ArrayList(3);
			groups.put(group, l);
		}
		l.add(o);
	}
}
