/* Replacement for the k.gcm.lib more-apps client: a list adapter whose rows show icon, title and description. */
package k.gcm.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import k.gcm.lib.model.MoreAppsModel;

public class MoreAppsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MoreAppsModel> list;
	private int icon, colorTitle, colorDescription;

	public MoreAppsAdapter(Context context, ArrayList<MoreAppsModel> list, int icon) {
		this.context = context;
		this.list = list;
		this.icon = icon;
	}

	public void setColorTitle(int color) {
		colorTitle = color;
	}

	public void setColorDescription(int color) {
		colorDescription = color;
	}

	public void updateList(ArrayList<MoreAppsModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(16, 16, 16, 16);
			row.addView(new TextView(context));
			row.addView(new TextView(context));
		}
		TextView title = (TextView) row.getChildAt(0), description = (TextView) row.getChildAt(1);
		title.setText(list.get(position).title);
		title.setTextColor(colorTitle);
		title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		description.setText(list.get(position).description);
		description.setTextColor(colorDescription);
		return row;
	}
}
