/*
 * Shows how a finished round went, using the intent extras, animates the counters with a
 * background task, and decides between pass and fail. onCreate reads the counts and derives two
 * percentages. onResume runs showScores, which adds the round to the lifetime totals in
 * preferences once, compares finalPercent with the level's threshold, and sets the text and the
 * action button. success raises highLevel; actionButton then starts GameActivity with either the
 * next level or the same one.
 */
package com.dravero.reactiontest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GameResult extends Activity {
	SharedPreferences prefs;
	LongOperation countUp;
	TextView redHitDisplay;
	TextView otherHitDisplay;
	TextView finalScoreDisplay;
	TextView passDisplay;
	TextView levelDisplay;
	Button actionButton;

	boolean next = false;
	// True once this round is in the lifetime stats, so a later resume or a re-created screen
	// shows it again without adding it twice.
	boolean statsSaved = false;
	int score;
	int other;
	int red;
	int level;

	double clickPercent;
	double finalPercent;

	Bundle extras;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_result);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// A saved state exists only when the screen is re-created, and by then this round was
		// already counted.
		statsSaved = savedInstanceState != null;
		extras = getIntent().getExtras();
		score = extras.getInt("SCORE");
		red = extras.getInt("RED");
		level = extras.getInt("LEVEL");
		other = extras.getInt("OTHER");

		redHitDisplay = (TextView) findViewById(R.id.redCircleCount);
		otherHitDisplay = (TextView) findViewById(R.id.otherCircleCount);
		finalScoreDisplay = (TextView) findViewById(R.id.finalScoreCount);
		passDisplay = (TextView) findViewById(R.id.passDisplay);
		levelDisplay = (TextView) findViewById(R.id.level_number);
		actionButton = (Button) findViewById(R.id.actionButton);

		// Both are percentages of the red circles: score 18, red 20 and other 2 give clickPercent
		// 90 and finalPercent 80. With red 0 the division is in double, so it yields infinity or
		// NaN rather than throwing.
		clickPercent = (double) score / red * 100;
		finalPercent = ((double) score - other) / red * 100;
	}

	@Override
	protected void onResume() {
		super.onResume();
		showScores();
	}

	private void showScores() {
		// sonuçların hesaplanırken sollu teki sayıların artması
		countUp = new LongOperation();
		countUp.execute("");

		// Only the first showing of a round adds to the totals.
		if (!statsSaved)
			saveStats();
		// seviyeyi bildir
		levelDisplay.setText(getString(R.string.level) + " " + level);
		

		// Shown levels 91 to 99 need 50 plus 10 for each step within a group of five: 91 needs 60,
		// 94 needs 90, 95 needs 50 and 99 needs 90.
		if (level > 90 && level < 100) {
			if (finalPercent >= ((((level - 90) % 5) * 10) + 50))
				success();
			else
				failure((((level - 90) % 5) * 10) + 50);
		} else if (level == 100) {
			// Level 100 is the last: full marks end the game and hide the button, and anything
			// less offers a replay and counts a fail.
			next = false;
			if (finalPercent >= 100){
				passDisplay.setText(getResources().getString(
						R.string.game_finished));
				actionButton.setVisibility(View.GONE);
			}
			else{
				passDisplay.setText(getResources().getString(
						R.string.need100percent));
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(getString(R.string.restart_level));
				SharedPreferences.Editor edit = prefs.edit();
				if (!statsSaved)
					edit.putInt("failAmount", prefs.getInt("failAmount", 0) + 1);
				edit.commit();
			}
		} else if (finalPercent >= 80 && level < 91) {
			// Levels up to 90 need 80 percent; any level that falls through here is reported as
			// needing 80.
			success();
		} else
			failure(80);
		// Set only after the outcome, so that failure and the level 100 branch can still count a
		// fail on the first showing.
		statsSaved = true;
	}

	/**
	 * Adds this round to running totals: score counts as red hits, and OTHERCOUNT and MISS are
	 * read straight from the extras.
	 */
	private void saveStats() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("redAmount", prefs.getInt("redAmount", 0) + red);
		edit.putInt("redHit", prefs.getInt("redHit", 0) + score);
		edit.putInt("otherAmount", prefs.getInt("otherAmount", 0)
				+ extras.getInt("OTHERCOUNT"));
		edit.putInt("otherHit", prefs.getInt("otherHit", 0) + other);
		edit.putInt("missAmount", prefs.getInt("missAmount", 0)
				+ extras.getInt("MISS"));		
		edit.commit();
	}

	private void unlockLevel() {
		// highLevel only ever grows. Nothing saved means the picker's first 20 levels are open.
		if (prefs.getInt("highLevel", 20) < (level + 1)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("highLevel", (level + 1));
			edit.commit();
		}
	}

	/**
	 * percent is filled into the failure_notice format string.
	 */
	private void failure(int percent) {
		actionButton.setText(getResources().getString(R.string.restart_level));
		passDisplay.setText(String.format(
				getResources().getString(R.string.failure_notice), percent));
		next = false;
		SharedPreferences.Editor edit = prefs.edit();
		if (!statsSaved)
			edit.putInt("failAmount", prefs.getInt("failAmount", 0) + 1);
		edit.commit();
	}

	private void success() {
		next = true;
		actionButton.setText(getResources().getString(R.string.next_level));
		passDisplay.setText(getResources().getString(R.string.success_notice));
		unlockLevel();
	}

	/**
	 * Called from the layout; next picks between the following level and a retry of this one.
	 */
	public void actionButton(View v) {
		intent = new Intent(this, GameActivity.class);
		if (next)
			intent.putExtra("LEVEL", (level + 1));
		else
			intent.putExtra("LEVEL", (level));
		startActivity(intent);
	}

	/**
	 * Counts the shown red hits from 0 up to score, then shows other, then counts the final score
	 * from 0 up to score minus other, sleeping 15 ms per step and 200 ms between stages. Each
	 * progress call sends a stage tag and, for counting stages, a number, which onProgressUpdate
	 * formats on the UI thread.
	 */
	public class LongOperation extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			for (int i = 0; i <= score; i++) {
				pause(15);
				if (isCancelled())
					return null;
				publishProgress("redHit", "" + i);
			}
			pause(200);
			publishProgress("otherHit");
			pause(200);
			// If other exceeds score, this loop never runs and the score below zero is shown at once.
			for (int j = 0; j <= score - other; j++) {
				pause(15);
				if (isCancelled())
					return null;
				publishProgress("finalScore", "" + j);
			}
			if (score < other)
				publishProgress("finalScore", "" + (score - other));
			return null;
		}

		/**
		 * An interrupt is printed and ignored, so the count goes on.
		 */
		private void pause(int time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (values[0] == "redHit") {
				// %% prints a literal percent sign before the one-decimal value, as in "18/20
				// (%90.0)".
				redHitDisplay.setText(String.format("%d/%d  (%%%.1f)",
						Integer.parseInt(values[1]), red, clickPercent));
			}
			if (values[0] == "otherHit")
				otherHitDisplay.setText(String.format("%d", other));
			if (values[0] == "finalScore")
				finalScoreDisplay.setText(String.format("%d (%%%.1f)",
						Integer.parseInt(values[1]), finalPercent));
		}
	}
}
