package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's share dialog (a social service and the Facebook app, not
 * rebuilt): it can present only when the Facebook app is installed, and present() starts that app
 * with the share's name, link, picture and description in the intent. Logs under "Facebook".
 */
public class FacebookDialog {

	static final String FACEBOOK_APP = "com.facebook.katana";

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	/** A share handed to the Facebook app, kept by UiLifecycleHelper until it answers. */
	public static class PendingCall {

		final Intent intent;

		PendingCall(Intent intent) {
			this.intent = intent;
		}
	}

	public static class ShareDialogBuilder {

		private final Activity activity;
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP).setType("text/plain");

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			intent.putExtra("name", name);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			intent.putExtra("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			intent.putExtra("picture", picture);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			intent.putExtra("description", description);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, intent);
		}
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * This stub ignores features and only checks that the Facebook app is installed, while the
	 * Facebook SDK also checks that the installed app supports the requested features.
	 */
	public static boolean canPresentShareDialog(Context ctx, ShareDialogFeature... features) {
		try {
			ctx.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		Log.i("Facebook", "present share " + intent.getStringExtra("name"));
		// Uses startActivity, so no result comes back to the activity, unlike the Facebook SDK,
		// which starts its dialog for a result.
		activity.startActivity(intent);
		return new PendingCall(intent);
	}
}
