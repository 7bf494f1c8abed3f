package com.galsavan.cc;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
