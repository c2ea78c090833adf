package standin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Not an SDK: the plain ad that the ad-network stand-ins in stubs/ share. A network answers later
 * on the main thread; an interstitial is an AlertDialog naming the network with "Open" (the click
 * callback) and "Close", either closing it (the close callback); a banner is a TextView naming
 * the network.
 */
public final class PlainAd {

	private PlainAd() {
	}

	/** Posts the network's answer to the main thread, so it never comes inside the call that asked. */
	public static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/** "Open" is the ad's click; the ad closes on either button, and then onClose runs. */
	public static void interstitial(Context ctx, String network, final Runnable onClick, final Runnable onClose) {
		Log.i(network, "interstitial shown");
		new AlertDialog.Builder(ctx).setTitle(network).setMessage(network + " ad")
				.setPositiveButton("Open", (dialog, which) -> {
					Log.i(network, "interstitial clicked");
					if (onClick != null) {
						onClick.run();
					}
				})
				.setNegativeButton("Close", null)
				.setOnDismissListener(dialog -> {
					Log.i(network, "interstitial closed");
					if (onClose != null) {
						onClose.run();
					}
				})
				.show();
	}

	public static TextView banner(ViewGroup parent, String network, Runnable onClick) {
		Log.i(network, "banner shown");
		TextView view = new TextView(parent.getContext());
		view.setText(network + " ad");
		view.setOnClickListener(v -> {
			Log.i(network, "banner clicked");
			onClick.run();
		});
		parent.addView(view);
		return view;
	}
}
