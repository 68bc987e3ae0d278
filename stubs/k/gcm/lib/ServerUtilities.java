/* Stand-in for the GCM push registration library: no device here has push, so it registers nothing. */
package k.gcm.lib;

import android.content.Context;

public class ServerUtilities {
	public static void registerWithGCM(Context context) {
	}
}
