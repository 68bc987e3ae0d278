/*
 * Adapts a list of DrawerItem to a ListView, and each row is a single TextView with the item's
 * icon at its left. The list is held by reference, not copied.
 */
package com.evlalor.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows each drawer item as its icon beside its title. */
public class DrawerListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DrawerItem> items;

	public DrawerListAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Positions serve as ids, so an id follows the item only while the list order stays the
		// same.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row was made by this adapter, so the cast holds; text, icon and padding are
		// set again on every call.
		TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
		row.setText(items.get(position).title);
		// The int is a drawable resource id shown at the row's left, and the zeros leave the other
		// three sides empty.
		row.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, 0, 0, 0);
		row.setCompoundDrawablePadding(16);
		row.setPadding(16, 16, 16, 16);
		return row;
	}
}
