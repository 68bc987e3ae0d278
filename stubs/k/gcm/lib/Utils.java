/*
 * Replacement for the k.gcm.lib more-apps client. It fetches the list of apps as JSON from the
 * URL in the system property "moreapps.url" (by default the local server that the README starts)
 * off the UI thread, keeps the last list it got, and calls the listener on the UI thread.
 */
package k.gcm.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import k.gcm.lib.adapter.MoreAppsAdapter;
import k.gcm.lib.model.MoreAppsModel;

public class Utils {
	public interface MoreAppsListener {
		void onMoreApps(boolean isFromCache, ArrayList<MoreAppsModel> list);

		void onRefresh(ArrayList<MoreAppsModel> list);

		void onError();
	}

	/**
	 * With a kept list: onMoreApps(true, kept), then onRefresh(fresh). Without one:
	 * onMoreApps(false, fresh). A fetch or parse failure calls onError.
	 */
	public static void requestMoreApps(Context context, final MoreAppsListener listener) {
		final SharedPreferences prefs = context.getSharedPreferences("more_apps", Context.MODE_PRIVATE);
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String kept = prefs.getString("list", null);
				try {
					if (kept != null) {
						final ArrayList<MoreAppsModel> keptList = parse(kept);
						ui.post(new Runnable() {
							public void run() {
								listener.onMoreApps(true, keptList);
							}
						});
					}
					Scanner in = new Scanner(new URL(System.getProperty("moreapps.url",
							"http://localhost:8000/more_apps.json")).openStream(), "UTF-8");
					String json = in.useDelimiter("\\A").next();
					in.close();
					final ArrayList<MoreAppsModel> fresh = parse(json);
					prefs.edit().putString("list", json).commit();
					ui.post(new Runnable() {
						public void run() {
							if (kept != null)
								listener.onRefresh(fresh);
							else
								listener.onMoreApps(false, fresh);
						}
					});
				} catch (Exception e) {
					ui.post(new Runnable() {
						public void run() {
							listener.onError();
						}
					});
				}
			}
		}.start();
	}

	private static ArrayList<MoreAppsModel> parse(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<MoreAppsModel> list = new ArrayList<MoreAppsModel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			MoreAppsModel app = new MoreAppsModel();
			app.title = o.getString("title");
			app.description = o.optString("description");
			app.packageName = o.optString("package");
			list.add(app);
		}
		return list;
	}

	public static MoreAppsAdapter getDefaultAdapter(Context context, ArrayList<MoreAppsModel> list,
			int defaultIcon) {
		return new MoreAppsAdapter(context, list, defaultIcon);
	}
}
