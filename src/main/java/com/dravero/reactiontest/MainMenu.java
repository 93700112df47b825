/*
 * Main menu screen. On first creation it stores a default orientation preference chosen from the
 * screen size. Each time it comes to the front, it reads the saved last level into the resume
 * button's label. Its click handlers open the reaction test, the level chooser, the statistics, or
 * the game at that last level.
 */
package com.dravero.reactiontest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class MainMenu extends Activity {

	int highLevel;
	int lastLevel;
	Button resumeButton; 
	SharedPreferences prefs;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reaction_mainmenu);
		
		resumeButton = (Button) findViewById(R.id.resumeButton);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Undefined means no orientation stored yet. It is set once: landscape on large or bigger
		// screens, otherwise portrait.
		if(prefs.getInt("orientation", Configuration.ORIENTATION_UNDEFINED) == Configuration.ORIENTATION_UNDEFINED){
			SharedPreferences.Editor edit = prefs.edit();
			if(isTablet(this))
				edit.putInt("orientation", Configuration.ORIENTATION_LANDSCAPE);
			else edit.putInt("orientation", Configuration.ORIENTATION_PORTRAIT);
			edit.commit();
		}
		
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Both levels default to 1 when nothing has been saved yet, so the resume button always
		// has a level to show and pass on.
		highLevel = prefs.getInt("highLevel", 1);
		lastLevel = prefs.getInt("lastLevel", 1);
		
		resumeButton.setText(getResources().getString(R.string.resume_game) + " " + lastLevel + ")");
	}

	public void testClick(View v) {
		intent = new Intent(getBaseContext(), ReactionTest.class);
		startActivity(intent);
	}

	public void chooseClick(View v) {
		intent = new Intent(getBaseContext(), GameMenu.class);
		startActivity(intent);
	}

	public void resumeClick(View v) {
		intent = new Intent(getBaseContext(), GameActivity.class);
		// The level read in onResume is sent under the key LEVEL, so a saved lastLevel of 4 is
		// passed on as 4.
		intent.putExtra("LEVEL", lastLevel);
		startActivity(intent);
	}
	
	public void statsClick(View v){
		intent = new Intent(getBaseContext(), GameStatistics.class);
		startActivity(intent);
	}
	
	public static boolean isTablet(Context context) {
	    // Keeps only the screen size bits of screenLayout. Large and extra-large both compare at
	    // or above large, so both count as a tablet.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
