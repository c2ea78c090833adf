package com.flurry.android;

/** Stand-in for Flurry's ad types (an ad service, not rebuilt). */
public enum FlurryAdType {
	BANNER, FULLSCREEN
}
