/*
 * Runs a single reaction-time test. A touch starts a random wait on a background task, the square
 * turns red when the wait ends, and the next touch is timed against that moment. Results feed a
 * saved best time, a running average, and counts of tests, early presses and valid presses in the
 * default shared preferences. change_time is the signal shared by the task and the touch handler:
 * zero means the square is not red yet. The first touch only calls reset, which starts the timing.
 */
package com.dravero.reactiontest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

public class ReactionTest extends Activity {

	Button square, resetButton;
	TextView highScore, testResult;
	Random random;
	SharedPreferences prefs;
	LongOperation asyncTask;
	SharedPreferences.Editor edit;
	boolean started, isRunning;
	Long start_time, end_time, touch_time, result_time, change_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reaction_test);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// One editor is kept for the whole activity, and each change below is written out with
		// commit.
		edit = prefs.edit();
		square = (Button) findViewById(R.id.reactionSquare);
		testResult = (TextView) findViewById(R.id.test_result);
		highScore = (TextView) findViewById(R.id.bestTimeTextView);
		square.setText(getResources().getString(R.string.touch_start));
		resetButton = (Button) findViewById(R.id.resetTestButton);
		random = new Random();
		change_time = 0L;
		started = false;

		// With no saved best time, the shown default is 10 seconds, the same value every later
		// comparison starts from.
		highScore.setText(String.format(getResources().getString(R.string.bestTimeText),
				prefs.getFloat("bestTestTime", 10f)));

		square.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touch_time = System.currentTimeMillis();
				if (started) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						resetButton.setVisibility(View.VISIBLE);
						testResult.setVisibility(View.VISIBLE);
						// Stops a wait still in progress, so a touch before red ends the round and
						// the square stays black.
						if (isRunning) asyncTask.cancel(true);
						if (change_time != 0) {
							result_time = touch_time - change_time;
							testResult.setText(String.format(getResources().
							getString(R.string.test_result), (double)result_time/1000));
							square.setEnabled(false);
							if (prefs.getFloat("bestTestTime", 10f) > ((double) result_time / 1000)) {
								square.setText(getResources().getString(R.string.newBestTime));
								edit.putFloat("bestTestTime", (float) result_time / 1000);
								highScore.setText(String.format(getResources().
								getString(R.string.bestTimeText), (double)result_time/1000));
							}
							// Each new result is averaged with the stored value, so it counts for
							// half of the new average. For example, a stored 0.30 s and a new 0.50
							// s store 0.40 s. A stored 0 means no average yet.
							if (prefs.getFloat("averageTestTime", 0f) == 0) edit.putFloat("averageTestTime", (float) result_time / 1000);
							else edit.putFloat("averageTestTime", (prefs.getFloat("averageTestTime", 0f) + (float) result_time / 1000) / 2);
							edit.putInt("pressedAfterRed", prefs.getInt("pressedAfterRed", 0) + 1);
							edit.commit();
						}

						else {
							testResult.setText(getResources().getString(R.string.pressed_early));
							edit.putInt("pressedTooEarly", prefs.getInt("pressedTooEarly", 0) + 1);
							edit.commit();
						}
					}
				}
				else {
					reset();
				}
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		square.setBackgroundColor(getResources().getColor(R.color.black));
	}

	public void reset() {
		edit.putInt("testsStarted", prefs.getInt("testsStarted", 0) + 1);
		edit.commit();
		square.setText(getResources().getString(R.string.touch_red));
		resetButton.setVisibility(View.GONE);
		testResult.setVisibility(View.GONE);
		change_time = 0L;
		square.setBackgroundColor(getResources().getColor(R.color.black));
		square.setEnabled(true);
		// A wait still running (after a turn of the screen) is cancelled, so only the new one
		// turns the square red.
		if (isRunning) asyncTask.cancel(true);
		asyncTask = new LongOperation();
		asyncTask.execute("");
	}

	public void resetTest(View v){
		reset();
	}
	
	 @Override
	     public void onConfigurationChanged(Configuration newConfig) {
	         super.onConfigurationChanged(newConfig);
	         if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||         newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) reset();
	       }

	
	public void statsClick(View v){
		Intent intent = new Intent(getBaseContext(), GameStatistics.class);
		startActivity(intent);
	}

	public class LongOperation extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			started = true;
			isRunning = true;
			start_time = System.currentTimeMillis();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The wait is 2000 to 21999 ms, counted from the start_time set in onPreExecute.
			int time = random.nextInt(20000) + 2000;
			end_time = start_time + time;
			// Busy-waits on the background thread, checking for cancellation on each pass so that
			// reset or an early touch can end it.
			while (System.currentTimeMillis() < end_time) {
				if (isCancelled()) break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			square.setBackgroundColor(Color.RED);
			square.setText("");
			isRunning = false;
			change_time = System.currentTimeMillis();
		}
	}
}
