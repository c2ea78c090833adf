package com.startapp.android.publish;

/** Stand-in for StartApp's ad base type (an ad service, not rebuilt); see StartAppAd. */
public class Ad {
}
