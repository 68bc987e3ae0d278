/*
 * Package-private fields that DrawerListAdapter reads directly when it builds each row.
 */
package com.evlalor.face;

/** One row of the navigation drawer: its title and icon. */
public class DrawerItem {
	String title;
	int icon;

	public DrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
}
