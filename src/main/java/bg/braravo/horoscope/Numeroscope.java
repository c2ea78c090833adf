/*
 * Main screen that shows a personal day number for a stored birthday. The birthday is kept in a
 * private preferences file under YEAR, MONTH (zero-based, as the picker gives it) and DAY.
 * onCreate loads it, and both onResume and the picker callback run updateDateDisplay. That method
 * computes the number with NumerologyHelper, fills the texts from resource arrays indexed by it,
 * and broadcasts to the widget. Ads are set up at creation, and a back press that leaves the
 * screen shows one of two interstitials depending on whether a number was ever displayed.
 */
package bg.braravo.horoscope;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbrain.AdService;
import com.appbrain.AppBrain;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import net.simonvt.app.DatePickerDialog;
import net.simonvt.widget.DatePicker;

public class Numeroscope extends MonetizationAnalyticsActivity implements View.OnClickListener {

	static final String SHARED_PREFS_FILE = "numeroscope_dates";
	private TextView mNumber;
	private TextView mTitle;
	private TextView mText;
	private TextView mDateDisplay;
	private TextView mShare;
	private Button mPickDate;
	/**
	 * Birthday as loaded or picked, with mMonth zero-based; while nothing is saved,
	 * updateDateDisplay fills them with today's date so the picker opens there.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	static final int DATE_DIALOG_ID = 0;
	private SharedPreferences mSavedData;
	private UiLifecycleHelper uiHelper;
	/**
	 * Set once in onCreate; uiHelper exists and onClick is registered only when this is true, so
	 * onClick can rely on uiHelper.
	 */
	private boolean mFacebookAvailable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mDateDisplay = (TextView) findViewById(R.id.date_text);
		mPickDate = (Button) findViewById(R.id.enter_birthday);
		mNumber = (TextView) findViewById(R.id.fancy_number);
		mTitle = (TextView) findViewById(R.id.fancy_text);
		mText = (TextView) findViewById(R.id.text);
		mShare = (TextView) findViewById(R.id.facebook_share);

		// Keys that are missing read as 0, which isBirthdaySaved treats as nothing stored.
		mSavedData = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
		mYear = mSavedData.getInt("YEAR", 0);
		mMonth = mSavedData.getInt("MONTH", 0);
		mDay = mSavedData.getInt("DAY", 0);

		mPickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		mFacebookAvailable = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		if (mFacebookAvailable) {
			mShare.setOnClickListener(this);

			// onClick needs this helper for trackPendingDialogCall, and it is created only here
			// alongside the click listener.
			uiHelper = new UiLifecycleHelper(this, null);
			uiHelper.onCreate(savedInstanceState);
		}

		initializeNativeAd();
		// Built here, before any back press can reach showInterstitial; onDestroy also calls exit
		// on it.
		initializeInterstitial();
		StartAppAd.showSlider(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the number follows the current date each time the
		// activity resumes.
		updateDateDisplay();
	}

	protected void initializeNativeAd() {
		SpannableString content = new SpannableString("TAP TO INSTALL");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		((TextView) findViewById(R.id.native_action_callout)).setText(content);
		final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
		// Requests a batch of three ads with 72x72 images downloaded automatically, so each ad's
		// bitmap can be shown directly.
		NativeAdPreferences nativePrefs = new NativeAdPreferences().setAdsNumber(3).setAutoBitmapDownload(true)
				.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE72X72);
		AdEventListener adListener = new AdEventListener() {
			@Override
			public void onReceiveAd(Ad receivedAd) {
				ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
				if (ads.size() == 0) {
					return;
				}
				// Show one randomly chosen ad from the loaded batch.
				final NativeAdDetails ad = startAppNativeAd.getNativeAds().get(new Random().nextInt(ads.size()));
				// View changes are posted with runOnUiThread so they run on the UI thread whatever
				// thread delivers this callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((TextView) findViewById(R.id.native_title)).setText(ad.getTitle());
						((TextView) findViewById(R.id.native_text)).setText(trim(ad.getDescription(), 260));
						((ImageView) findViewById(R.id.native_image)).setImageBitmap(ad.getImageBitmap());
						// The ad container is shown only after its title, text and image are
						// filled in.
						View adView = findViewById(R.id.native_ad);
						adView.setVisibility(View.VISIBLE);
						adView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.sendClick(Numeroscope.this);
								analyticsEvent("native_ads", "ad_clicked", ad.getTitle(), null);
							}
						});
					}
				});
				// The impression is reported at once, not after the posted view update runs; the
				// event value is the size of the loaded batch.
				ad.sendImpression(Numeroscope.this);
				analyticsEvent("native_ads", "ad_displayed", ad.getTitle(), (long) ads.size());
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				analyticsEvent("native_ads", "failed_to_receive", null, null);
			}
		};
		startAppNativeAd.loadAd(nativePrefs, adListener);
	}

	// Drops non-ASCII characters and shortens to size, cutting at a space where possible.
	private String trim(String src, int size) {
		// Example: with size 260 and a 300-character text whose last space at or before index 257
		// is at 250, the result is 250 characters plus "..."; with no such space it is cut to
		// exactly 260 with no ellipsis.
		String src1 = src.replaceAll("[^\\p{ASCII}]", "");
		if (src1.length() > size) {
			int pos = src1.lastIndexOf(" ", size - 3);
			if (pos < 0) {
				src1 = src1.substring(0, size);
			} else {
				src1 = src1.substring(0, pos) + "...";
			}
		}
		return src1;
	}

	/** A saved 0/0/0 means no birthday has been stored. */
	static boolean isBirthdaySaved(SharedPreferences savedData) {
		return savedData.getInt("YEAR", 0) != 0 || savedData.getInt("MONTH", 0) != 0
				|| savedData.getInt("DAY", 0) != 0;
	}

	private void updateDateDisplay() {
		Calendar c = Calendar.getInstance();
		// The saved values, not the fields, tell whether a birthday was stored, since the fields
		// hold the picker's start date until one is.
		if (!isBirthdaySaved(mSavedData)) {
			// No saved birthday yet: the picker starts at today's date.
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		} else {
			SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
			// Date takes years since 1900 and a zero-based month, which matches how mMonth is
			// stored.
			Date date = new Date(mYear - 1900, mMonth, mDay);
			mDateDisplay.setText(df.format(date));
			// Months are zero-based in both the fields and Calendar, so one is added to each
			// before the sum.
			updateTexts(NumerologyHelper.calculatePersonalDay(mDay, mMonth + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));
			// Sends an explicit broadcast with action numerology_widget to the Widget class on
			// every display update.
			Intent updateWidgetIntent = new Intent(this, Widget.class);
			updateWidgetIntent.setAction("numerology_widget");
			sendBroadcast(updateWidgetIntent);
			// The share link appears only once a number is shown.
			initializeFacebookLink();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens at the saved birthday or today's date. Android calls onCreateDialog
			// only the first time an id is shown, so later openings reuse this dialog.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// commit writes synchronously before updateDateDisplay, whose isBirthdaySaved check
			// reads the saved values rather than the fields.
			SharedPreferences.Editor editor = mSavedData.edit();
			editor.putInt("YEAR", mYear);
			editor.putInt("MONTH", mMonth);
			editor.putInt("DAY", mDay);
			editor.commit();
			updateDateDisplay();
		}
	};

	private void updateTexts(int number) {
		// The number is 1 to 9, so number - 1 selects entries 0 to 8 of each array; each color
		// entry is prefixed with '#' before parsing.
		int color = Color.parseColor("#" + getResources().getTextArray(R.array.colors_array)[number - 1]);
		mNumber.setTextColor(color);
		mNumber.setText("" + number);
		String textNumber = getResources().getTextArray(R.array.numbers_array)[number - 1].toString();
		mTitle.setText("Your personal number of the day is " + textNumber);
		mText.setText(getResources().getTextArray(R.array.descriptions_array)[number - 1]);
	}

	public void onClick(View v) {
		// Stays as a progress label until initializeFacebookLink resets it on the next display
		// update.
		mShare.setText("Sharing...");
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this).setName(mTitle.getText().toString())
				.setLink("https://play.google.com/store/apps/details?id=bg.braravo.horoscope")
				.setPicture("http://24.media.tumblr.com/1b03073c15061b80d614df20d0c8ae1e/tumblr_n5mv4lomul1t24zm6o1_250.png")
				.setDescription(getTextForFacebook()).build();

		uiHelper.trackPendingDialogCall(shareDialog.present());

	}

	protected void initializeFacebookLink() {
		if (mFacebookAvailable) {
			SpannableString content = new SpannableString("SHARE ON FACEBOOK");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			mShare.setText(content);
			mShare.setVisibility(View.VISIBLE);
		}
	}

	private String getTextForFacebook() {
		return mText.getText().toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AdService ads = AppBrain.getAds();
		// Adds one menu item whose label and click handling come from the AppBrain offer wall.
		MenuItem item = menu.add(ads.getOfferWallButtonLabel(this));
		ads.setOfferWallMenuItemClickListener(this, item);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// By default super.onBackPressed finishes the activity, so isFinishing tells whether this
		// press is leaving the screen.
		if (isFinishing()) {
			// With no number ever shown, the AppBrain interstitial is used; otherwise the
			// Monetization exit interstitial is shown.
			if (!birthdayWasEntered()) {
				AppBrain.getAds().showInterstitial(this);
			} else {
				showInterstitial();
			}
		}
	}

	// The title keeps its initial "Welcome" text until a personal number is shown.
	private boolean birthdayWasEntered() {
		return !mTitle.getText().equals("Welcome");
	}

}
