/* Replacement for the k.gcm.lib app rater: opens the app's store page. */
package k.gcm.lib.apprater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppRater {
	public static void rateNow(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
