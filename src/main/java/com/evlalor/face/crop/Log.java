/*
 * Offers only the error level, so every message shows as an error.
 */
package com.evlalor.face.crop;

/** The app's debug log: every message goes to android.util.Log under one tag. */
public class Log {
	public static void e(String msg) {
		android.util.Log.e("StickerFace", msg);
	}
}
