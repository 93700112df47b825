/*
 * Level picker that shows levels in pages of 20 buttons, with four squares marking the current
 * page, and starts GameActivity with the chosen level. lastButton must hold the page's first level
 * minus one before showNumbers, which labels the buttons and leaves it at the page's last level;
 * the paging and number handlers adjust it from that end value. The chosen level is stored as
 * lastLevel. Buttons above highLevel, which counts as 20 when nothing is saved, are greyed and
 * disabled.
 */
package com.dravero.reactiontest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GameMenu extends Activity {
	int chosenLevel;
	int currentSquare;
	int lastButton;
	int selectedButton;
	TextView currentDisplay;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	Button[] buttons;
	ImageView[] squares;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_choose);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		currentDisplay = (TextView) findViewById(R.id.chosenLevelDisplay);

		// Views are looked up by the resource names button1 to button20 and levelSquare1 to
		// levelSquare4, so four pages reach at most level 80.
		buttons = new Button[20];
		squares = new ImageView[4];
		for (int j = 0; j < squares.length; j++) {
			int imageID = getResources().getIdentifier(
					"levelSquare" + (j + 1), "id", getPackageName());
			squares[j] = (ImageView) findViewById(imageID);
		}
		for (int i = 0; i < buttons.length; i++) {
			int buttonID = getResources().getIdentifier("button" + (i + 1),
					"id", getPackageName());
			buttons[i] = (Button) findViewById(buttonID);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		chosenLevel = prefs.getInt("lastLevel", 1);
		// Finds the start of the page holding chosenLevel. For 27 that is 20, so square 1 is
		// marked, and (27 % 20) - 1 gives selectedButton 6.
		lastButton = (((chosenLevel - 1) / 20) * 20);
		currentSquare = (lastButton) / 20;
		// A multiple of 20 gives -1 here, for example 40 % 20 - 1.
		selectedButton = (chosenLevel % 20) - 1;
		showNumbers();
	}

	/**
	 * Labels each button with lastButton + 1 and then increments it, so it returns with lastButton
	 * at the page's last level. For example, lastButton 20 labels 21 to 40 and ends at 40.
	 */
	private void showNumbers() {
		currentDisplay.setText(getString(R.string.chosen_level) + chosenLevel);
		for (int j = 0; j < squares.length; j++) {
			if (j == currentSquare)
				squares[j].setBackgroundColor(getResources().getColor(
						R.color.darkBlue));
			else
				squares[j].setBackgroundColor(getResources().getColor(
						R.color.white));
		}

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setText("" + (lastButton + 1));
			// With nothing saved, only the first page is enabled.
			if ((lastButton + 1) > prefs.getInt("highLevel", 20)) {
				buttons[i].setEnabled(false);
				buttons[i].setBackgroundColor(getResources().getColor(
						R.color.grey));
			} else {
				buttons[i].setEnabled(true);
				if (lastButton + 1 == chosenLevel) {
					buttons[i].setBackgroundColor(getResources().getColor(
							R.color.selected_button));
				} else
					buttons[i].setBackgroundColor(Color.WHITE);
			}
			lastButton++;
		}

	}

	public void showNext(View v) {
		// lastButton already ends the current page, so it is the next page's start minus one; the
		// limit of 80 stops after the fourth page.
		if (lastButton < 80) {
			currentSquare++;
			showNumbers();
		}
	}

	public void showPrev(View v) {
		// Going back one page takes 40 off the end value: with page 21 to 40 shown, 40 becomes 0,
		// the first page's start minus one. On page 1 the end value is 20, so nothing happens.
		if (lastButton >= 40) {
			lastButton = lastButton - 40;
			currentSquare--;
			showNumbers();
		}
	}

	public void numberClick(View v) {
		for (int i = 0; i < buttons.length; i++) {
			if (v.getId() == buttons[i].getId()) {
				// Button i holds lastButton - 19 + i; with page 21 to 40 shown, index 6 gives 27.
				chosenLevel = lastButton - 19 + i;
				changeLastPlayedLevel();
				// Rewinding by 20 lets showNumbers redraw the same page with the new choice
				// highlighted.
				lastButton = lastButton - 20;
				showNumbers();
				selectedButton = i;
			}
		}
	}

	public void startGame(View v) {
		Intent intent = new Intent(getBaseContext(), GameActivity.class);
		// GameActivity adds its own offset of 20 to this value.
		intent.putExtra("LEVEL", chosenLevel);
		startActivity(intent);
	}

	private void changeLastPlayedLevel() {
		edit = prefs.edit();
		edit.putInt("lastLevel", chosenLevel);
		edit.commit();
	}

}
