package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;

/** Stand-in for the Facebook SDK's lifecycle helper (a social service, not rebuilt): it logs. */
public class UiLifecycleHelper {

	private FacebookDialog.PendingCall pendingCall;

	/** The status callback is not used by the stand-in; the app passes null. */
	public UiLifecycleHelper(Activity activity, Object statusCallback) {
	}

	/**
	 * Only logs here; the Facebook SDK's helper restores or opens the active session in onCreate.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Facebook", "UiLifecycleHelper onCreate");
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
		Log.i("Facebook", "tracking pending dialog call");
	}
}
