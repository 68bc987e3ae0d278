/*
 * ImageLoader is a process-wide singleton that must be initialised before first use, so its
 * default configuration is installed here ahead of any activity.
 */
package com.evlalor.face;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Starts once per process, before any activity: sets up the image loader that the editor uses. */
public class StickerFaceApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
