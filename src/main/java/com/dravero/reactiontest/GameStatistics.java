/*
 * Shows lifetime game and reaction-test statistics from default preferences and lets the user
 * clear either group. onResume refills every view through fillStats, which reads the stored counts
 * and derives percentages and sums from them. resetTest and resetGame ask for confirmation through
 * MenuAlertFragment on API 11 and up, or clear at once on older devices. removeGameStats and
 * removeTestStats delete their group's keys and then redraw through fillStats.
 */
package com.dravero.reactiontest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

public class GameStatistics extends Activity {
	TextView unlockLevel;
	TextView failLevel;
	TextView redTotal;
	TextView redHit;
	TextView redHitPercent;
	TextView redMissPercent;
	TextView otherTotal;
	TextView otherHit;
	TextView otherHitPercent;
	TextView screenTouches;
	TextView circlesHit;
	TextView circlesMiss;
	TextView totalCircles;
	TextView testsStarted;
	TextView testsFinished;
	TextView testsEarly;
	TextView testsAfter;
	TextView testsAverage;
	TextView testBestTime;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		unlockLevel = (TextView) findViewById(R.id.stat_unlockedLevels);
		failLevel = (TextView) findViewById(R.id.stat_failedLevels);
		redTotal = (TextView) findViewById(R.id.stat_totalRedCreate);
		redHit = (TextView) findViewById(R.id.stat_totalRedHit);
		redHitPercent = (TextView) findViewById(R.id.stat_redHitPercent);
		redMissPercent = (TextView) findViewById(R.id.stat_redMissPercent);
		otherTotal = (TextView) findViewById(R.id.stat_totalOtherCreate);
		otherHit = (TextView) findViewById(R.id.stat_totalOtherHit);
		otherHitPercent = (TextView) findViewById(R.id.stat_otherHitPercent);
		screenTouches = (TextView) findViewById(R.id.stat_totalScreenTouch);
		circlesHit = (TextView) findViewById(R.id.stat_totalHitCircle);
		circlesMiss = (TextView) findViewById(R.id.stat_totalMissCircle);
		totalCircles = (TextView) findViewById(R.id.stat_totalCirclesCreated);
		testsStarted = (TextView) findViewById(R.id.stat_totalTestsStarted);
		testsFinished = (TextView) findViewById(R.id.stat_totalTestsFinished);
		testsEarly = (TextView) findViewById(R.id.stat_totalTestsPressedEarly);
		testsAfter = (TextView) findViewById(R.id.stat_totalTestsPressedRed);
		testsAverage = (TextView) findViewById(R.id.stat_testAverageTime);
		testBestTime = (TextView) findViewById(R.id.stat_testBestTime);

	}

	@Override
	protected void onResume() {
		super.onResume();
		fillStats();
	}

	private void fillStats() {
		// highLevel is read with the same default of 20 that the picker and result screens use.
		unlockLevel.setText(getString(R.string.levels_unlocked)
				+ prefs.getInt("highLevel", 20));

		failLevel.setText(getString(R.string.total_levels_failed)
				+ prefs.getInt("failAmount", 0));

		// Counts are read with a default of 0, so keys removed by a reset show as zero.
		int redTotals = prefs.getInt("redAmount", 0);
		int redHits = prefs.getInt("redHit", 0);

		redTotal.setText(getString(R.string.red_circles_created) + redTotals);
		redHit.setText(getString(R.string.red_circles_hit_stat) + redHits);
		// Example: 30 of 40 red hit shows %75.00 hit and %25.00 miss. With no red recorded, the
		// division is by 1, so both show %0.00.
		redHitPercent.setText(getString(R.string.hit_percentage)
				+ String.format("%%%.2f", ((double) redHits / Math.max(redTotals, 1) * 100)));
		redMissPercent.setText(getString(R.string.miss_percentage)
				+ String.format("%%%.2f",
						(((double) redTotals - redHits) / Math.max(redTotals, 1) * 100)));

		int otherTotals = prefs.getInt("otherAmount", 0);
		int otherHits = prefs.getInt("otherHit", 0);

		otherTotal.setText(getString(R.string.other_circles_created)
				+ otherTotals);
		otherHit.setText(getString(R.string.other_circles_hit_stat)
				+ otherHits);
		// The same holds when no other circles are recorded.
		otherHitPercent.setText(getString(R.string.hit_percentage)
				+ String.format("%%%.2f", ((double) otherHits / Math.max(otherTotals, 1) * 100)));

		totalCircles.setText(getString(R.string.total_circles_created)
				+ (redTotals + otherTotals));
		// Touches are not stored; they are the sum of red hits, other hits and misses.
		int totalTouches = redHits + otherHits + prefs.getInt("missAmount", 0);
		screenTouches.setText(getString(R.string.total_screen_touches)
				+ totalTouches);

		circlesHit.setText(getString(R.string.total_circles_hit)
				+ (redHits + otherHits));
		circlesMiss.setText(getString(R.string.total_misses)
				+ prefs.getInt("missAmount", 0));

		int early = prefs.getInt("pressedTooEarly", 0);
		int after = prefs.getInt("pressedAfterRed", 0);
		testsStarted.setText(getString(R.string.tests_started)
				+ prefs.getInt("testsStarted", 0));
		// Completed tests are not stored either; they are the sum of early presses and presses
		// after red.
		testsFinished.setText(getString(R.string.tests_completed)
				+ (early + after));
		testsEarly.setText(getString(R.string.pressed_early_stat) + early);
		testsAfter.setText(getString(R.string.pressed_after_red) + after);
		// The average uses three decimals, while the best time is appended in the float's default
		// text form.
		testsAverage
				.setText(getString(R.string.average_reaction_time)
						+ String.format("%.3f",
								prefs.getFloat("averageTestTime", 0)));
		testBestTime.setText(getString(R.string.fastest_reaction_time)
				+ prefs.getFloat("bestTestTime", 0));
	}

	public void resetTest(View v) {
		// DialogFragment needs API 11, so older devices reset without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			MenuAlertFragment alert = new MenuAlertFragment();
			// 1 selects the test reset and 2 the game reset. The dialog reads this id for both its
			// message and its action; it is kept in the arguments, so it survives a re-creation.
			alert.setId(1);
			alert.show(getFragmentManager(), "alert");
		} else
			removeTestStats();
	}

	public void resetGame(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			MenuAlertFragment alert = new MenuAlertFragment();
			alert.setId(2);
			alert.show(getFragmentManager(), "alert");
		} else
			removeGameStats();
	}

	/**
	 * A static class, so Android can re-create it after a turn of the screen; the yes button calls
	 * the reset methods of the activity it is attached to. DialogId is read back from the
	 * arguments.
	 */
	@SuppressLint("ValidFragment")
	@SuppressWarnings("deprecation")
	// because it's used only on higher APIs
	public static class MenuAlertFragment extends DialogFragment {
		/**
		 * Filled from the arguments each time the dialog is built and read again when yes is
		 * pressed.
		 */
		int DialogId;

		/**
		 * Must be called before show, because onCreateDialog reads the id back from the arguments.
		 */
		public void setId(int id) {
			Bundle args = new Bundle();
			args.putInt("DialogId", id);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DialogId = getArguments().getInt("DialogId");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String message;
			// Any id other than 1 gets the game reset message, but the yes button acts only on 1
			// or 2.
			if (DialogId == 1)
				message = getString(R.string.testResetAsk);
			else
				message = getString(R.string.gameResetAsk);
			builder.setMessage(message)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The cast needs the host activity to be GameStatistics.
									if (DialogId == 2)
										((GameStatistics) getActivity()).removeGameStats();
									else if (DialogId == 1)
										((GameStatistics) getActivity()).removeTestStats();
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							getActivity().getResources().getString(
									R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();
		}
	}

	/**
	 * Only the lifetime game totals are removed; highLevel is kept, so unlocked levels stay open.
	 * redAmount is then written as 0 in the same edit, and the later put is the one that takes
	 * effect.
	 */
	public void removeGameStats() {
		SharedPreferences.Editor edit = prefs.edit();
		// game stats
		edit.remove("redHit");
		edit.remove("redAmount");
		edit.remove("otherHit");
		edit.remove("otherAmount");
		edit.remove("missAmount");
		edit.remove("failAmount");
		edit.putInt("redAmount", 0);		
		edit.commit();

		// fill
		fillStats();
	}

	/**
	 * Only the reaction-test keys are cleared; game totals and highLevel stay as they are.
	 */
	public void removeTestStats() {
		SharedPreferences.Editor edit = prefs.edit();
		// test stats
		edit.remove("testsStarted");
		edit.remove("pressedTooEarly");
		edit.remove("pressedAfterRed");
		edit.remove("bestTestTime");
		edit.remove("averageTestTime");
		edit.commit();

		// fill
		fillStats();
	}

}
