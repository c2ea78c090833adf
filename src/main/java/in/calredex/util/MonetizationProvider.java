/*
 * Ranks one ad network's provider against the others and keeps, in shared preferences, its success
 * and failure counts and how many turns it must sit out. A caller runs calculateRankings on each
 * provider, sorts them with compareTo so the highest random-weighted ranking comes first, and
 * passes over those for which isOutOfSight returns true. Subclasses implement initialize, show and
 * getProviderName, and fire the wrappers returned by getOnShown, getOnMonetized and
 * getOnLeaveModal. Those wrappers set the skip counters and log analytics events, then forward to
 * the runnables the caller set.
 */
package in.calredex.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.appbrain.AppBrain;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.Date;

public abstract class MonetizationProvider implements Comparable<MonetizationProvider>
{
	/**
	 * All providers share this preferences file; the per-instance prefix keeps their keys apart.
	 */
	private static final String SHARED_PREFS_FILE = "monetization_prefs";
	protected static final int SECONDS_WAIT = 10;

	/**
	 * onShown, onMonetized and onLeaveModal are reached only through the internal wrapper
	 * handlers, while onBecomeModal is handed out directly and may be null.
	 */
	private Runnable onShown, onBecomeModal, onMonetized, onLeaveModal;
	/**
	 * Set by the wrappers, so the leave-modal handler knows whether to forward and whether to log
	 * a close event.
	 */
	private boolean didShow, didMonetize;
	protected Activity ctx;
	protected SharedPreferences prefs;
	protected String id;

	protected String monetizationID;

	// Targeting
	protected Boolean targetingMale;
	protected Date targetingBirthDate;
	protected Integer targetingAge;

	// IDs
	protected String prefix;

	// Ranking data cache
	protected double currentRanking;
	/**
	 * Skip turns count down in isOutOfSight. providersCount is the value last passed to
	 * calculateRankings, and it scales the skip turns set after a show or a monetization.
	 */
	protected int successCount, failureCount, outOfSightSkipTurns,
		outOfMindSkipTurns, providersCount;
	protected float eCPM, outOfSightFactor, outOfMindFactor;

	protected EasyTracker tracker;

	//
	// Constructor
	//
	public MonetizationProvider(Activity ctx, String id, float eCPM,
		float outOfSightFactor, float outOfMindFactor)
	{
		this.id = id;
		this.ctx = ctx;

		tracker = EasyTracker.getInstance(ctx);

		// getProviderName is a subclass override called here before the subclass constructor body
		// runs, so its value must not depend on subclass fields; the prefix keys every stored
		// counter.
		prefix = getProviderName() + getID();

		prefs = ctx.getSharedPreferences(SHARED_PREFS_FILE, Activity.MODE_PRIVATE);

		// A new provider starts at three successes and no failures, a success ratio of 1, so it
		// can rank before it has any history.
		successCount = prefs.getInt(prefix + "success_count", 3);
		failureCount = prefs.getInt(prefix + "failure_count", 0);
		outOfMindSkipTurns = prefs.getInt(prefix + "mind_skip", 0);
		outOfSightSkipTurns = prefs.getInt(prefix + "sight_skip", 0);

		// Goes through the setter so that a remotely configured value can replace the eCPM passed
		// in.
		setECPM(eCPM);
		setOutOfMindFactor(outOfMindFactor);
		setOutOfSightFactor(outOfSightFactor);
	}

	//
	// Overrideable
	//
	public abstract boolean initialize();
	public abstract void show();
	public abstract String getProviderName();

	//
	// Getters and setters
	//
	public Runnable getOnShown()
	{
		// Returns the internal wrapper, not the runnable given to setOnShown; the wrapper sets the
		// out-of-sight skip turns and then runs that runnable.
		return internalOnShown;
	}

	public void setOnShown(Runnable onShown)
	{
		this.onShown = onShown;
	}

	public Runnable getOnBecomeModal()
	{
		return onBecomeModal;
	}

	public void setOnBecomeModal(Runnable onBecomeModal)
	{
		this.onBecomeModal = onBecomeModal;
	}

	public Runnable getOnLeaveModal()
	{
		// Also returns the wrapper, which forwards only after a show has happened.
		return internalOnLeaveModal;
	}

	public void setOnLeaveModal(Runnable onLeaveModal)
	{
		this.onLeaveModal = onLeaveModal;
	}

	public Runnable getOnMonetized()
	{
		// The wrapper sets the out-of-mind skip turns and logs a "monetized" event before
		// forwarding.
		return internalOnMonetized;
	}

	public void setOnMonetized(Runnable onMonetized)
	{
		this.onMonetized = onMonetized;
	}

	public void onDestroy()
	{
		// Optional override.
	}

	public void enableTestAds(boolean on)
	{
	}

	public String getID()
	{
		return id;
	}

	//
	// Data getters and setters
	//
	public String getMonetizationID()
	{
		return monetizationID;
	}

	public void setMonetizationID(String monetizationID)
	{
		this.monetizationID = monetizationID;
	}

	public double getCurrentRanking()
	{
		return currentRanking;
	}

	public float getOutOfSightFactor() {
		return outOfSightFactor;
	}

	public void setOutOfSightFactor(float outOfSightFactor) {
		this.outOfSightFactor = outOfSightFactor;
	}

	public float getOutOfMindFactor() {
		return outOfMindFactor;
	}

	public void setOutOfMindFactor(float outOfMindFactor) {
		this.outOfMindFactor = outOfMindFactor;
	}

	public float getECPM() {
		return eCPM;
	}

	public void setECPM(float eCPM) {
		// Reads an AppBrain remote setting keyed by the provider name, with the given eCPM as the
		// string default; a value that is not a number makes parseFloat throw
		// NumberFormatException.
		String remoteECPM = AppBrain.getSettings().get(
			getProviderName(), Float.toString(eCPM));
		this.eCPM = Float.parseFloat(remoteECPM);
	}

	public int getSuccessCount()
	{
		return successCount;
	}

	public int getFailureCount()
	{
		return failureCount;
	}

	public Boolean getTargetingMale()
	{
		return targetingMale;
	}

	public void setTargetingMale(Boolean targetingMale)
	{
		this.targetingMale = targetingMale;
	}

	public Date getTargetingBirthDate()
	{
		return targetingBirthDate;
	}

	public Integer getTargetingAge()
	{
		return targetingAge;
	}

	/**
	 * Also derives targetingAge from the date, or sets it to null when the date is null.
	 */
	public void setTargetingBirhDate(Date targetingBirhDate)
	{
		this.targetingBirthDate = targetingBirhDate;
		this.targetingAge = targetingBirhDate == null ? null : ageFromBirthDate(targetingBirhDate);
	}

	//
	// Functional methods
	//
	public void calculateRankings(float totalECPM, int providersCount)
	{
		this.providersCount = providersCount;
		// Ranking is a random factor in [0, 1) times this provider's share of the total eCPM times
		// its success ratio. Example: eCPM 2, totalECPM 8, 3 successes and 1 failure give random ×
		// 0.25 × 0.75, so a value below 0.1875.
		this.currentRanking = (Math.random() * (eCPM / totalECPM) *
			((double) successCount / (successCount + failureCount)));
	}

	public boolean isOutOfSight()
	{
		boolean result;

		// Because || short-circuits, the sight counter drops on every call, while the mind counter
		// drops only when the sight counter was not positive; the counters are persisted only when
		// a turn is skipped.
		if (outOfSightSkipTurns-- > 0 || outOfMindSkipTurns-- > 0)
		{
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt(prefix + "mind_skip", outOfMindSkipTurns);
			editor.putInt(prefix + "sight_skip", outOfSightSkipTurns);
			editor.commit();

			result = true;
		}
		else
			result = false;

		return result;
	}

	public boolean isBackupProvider()
	{
		return false;
	}

	//
	// Comparison method for the Comparable interface
	//
	@Override
	public int compareTo(MonetizationProvider another)
	{
		int result;

		// Orders by descending ranking, so sorting puts the highest-ranked provider first.
		if (this.getCurrentRanking() > another.getCurrentRanking())
			result = -1;
		else if (this.getCurrentRanking() < another.getCurrentRanking())
			result = 1;
		else
			result = 0;

		return result;
	}

	//
	// Ad event report methods
	//
	public void registerSuccess()
	{
		// commit writes synchronously, so the new count is on disk before the method returns.
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(prefix + "success_count", ++successCount);
		editor.commit();
	}

	public void registerFailure()
	{
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(prefix + "failure_count", ++failureCount);
		editor.commit();
	}

	//
	// Helper methods
	//
	private int ageFromBirthDate(Date birthDate)
	{
		Calendar dob = Calendar.getInstance();
		dob.setTime(birthDate);

		Calendar today = Calendar.getInstance();

		// Starts from the difference in years and subtracts one if this year's birthday is still
		// ahead, judged by month and then by day of month; a birthday later in the current month
		// gives one less than the year difference.
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
			age--;
		else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
			age--;

		return age;
	}

	private void logAnalytics(String action, Long value)
	{
		// Events go to the category "monetization_" plus the monetization ID, labelled with
		// provider name plus ID.
		if (tracker != null)
		{
			tracker.send(MapBuilder.createEvent(
				"monetization_" + getMonetizationID(),
				getProviderName() + getID(),
				action, value).build());
		}
	}

	//
	// Inner redirect classes
	//
	class InternalOnShownHandler implements Runnable
	{
		@Override
		public void run()
		{
			// Skip turns scale with the number of providers: a factor of 0.5 with 5 providers
			// gives (int) 2.5 = 2 turns.
			outOfSightSkipTurns = (int) (outOfSightFactor * providersCount);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(prefix + "sight_skip", outOfSightSkipTurns);
			editor.commit();
			
			didShow = true;

			if (onShown != null)
				onShown.run();
		}
	}

	private InternalOnShownHandler internalOnShown = new InternalOnShownHandler();
	
	class InternalOnMonetizeHandler implements Runnable
	{
		@Override
		public void run()
		{
			outOfMindSkipTurns = (int) (outOfMindFactor * providersCount);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(prefix + "mind_skip", outOfMindSkipTurns);
			editor.commit();

			// The logged value is the truncated success percentage, so 3 successes and 1 failure
			// give 300 / 4 = 75.
			logAnalytics("monetized", successCount * 100L /
				(successCount + failureCount));

			didMonetize = true;

			if (onMonetized != null)
				onMonetized.run();
		}
	}

	private InternalOnMonetizeHandler internalOnMonetized = new InternalOnMonetizeHandler();

	class InternalOnLeaveModalListener implements Runnable
	{
		@Override
		public void run()
		{
			// Nothing is forwarded unless the shown handler ran first, and a close without a click
			// is logged as "close".
			if (didShow)
			{
				if (!didMonetize)
				{
					logAnalytics("close", successCount * 100L /
						(successCount + failureCount));
				}

				if (onLeaveModal != null)
					onLeaveModal.run();
			}
		}
	}

	private InternalOnLeaveModalListener internalOnLeaveModal = new InternalOnLeaveModalListener();
}
