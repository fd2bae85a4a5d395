/*
 * Holds one more-apps row's name, which cannot change; DrawerItem.setData shows it.
 */
package com.obvalin.caminvisible.scratch;

public class MoreAppInfo {
	private String name;

	public MoreAppInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
