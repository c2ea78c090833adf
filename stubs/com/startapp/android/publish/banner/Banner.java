package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.startapp.android.publish.StartAppAd;

import standin.PlainAd;

/** Stand-in for StartApp's banner view (an ad service, not rebuilt): it loads itself when made. */
public class Banner extends FrameLayout {

	public Banner(Context ctx) {
		super(ctx);
		Log.i("StartApp", "banner load");
		PlainAd.later(() -> {
			if (StartAppAd.fill) {
				PlainAd.banner(this, "StartApp", () -> {
				});
			}
		});
	}
}
