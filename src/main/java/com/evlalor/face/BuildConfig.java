package com.evlalor.face;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
