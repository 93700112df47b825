/*
 * Sets up one round of the reaction game from the level passed in the intent and later hands the
 * round's counters to the result screen. onCreate shifts the level up by 20, derives the circle
 * count, the chance value, the round length, the size divisor and the circle life time from it,
 * and writes them into the ReactionGame view before putting the plain level back. When the
 * interstitial ad is closed, goToNextLevel counts the play in preferences and starts GameResult.
 * Pausing clears the running flag of the view's thread.
 */
package com.dravero.reactiontest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GameActivity extends Activity {
	public InterstitialAd mInterstitialAd;
	ReactionGame game;
	int level;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	TextView levelStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Below API 10 no ad is made and mInterstitialAd stays null, so the close callback that
		// calls goToNextLevel is never set up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					goToNextLevel();
				}

			});
			mInterstitialAd.loadAd(adRequestBuilder.build());
		}

		game = (ReactionGame) findViewById(R.id.reactionGame);
		levelStatus = (TextView) findViewById(R.id.levelStatus);

		// getExtras() must not be null, so the intent has to carry extras; shown level 1 becomes
		// internal 21.
		level = getIntent().getExtras().getInt("LEVEL") + 20;
		changeLastPlayedLevel();
		levelStatus.setText(getString(R.string.level)+(level-20));
		game.level = this.level;

		// daire sayısının hesaplanması
		if ((level / 10 + 1) > 5) {
			// Internal 21 gives 21 / 10 + 1 = 3 circles; from internal 40, which is shown level
			// 20, the count stays at 5.
			game.circleCount = 5;
		} else
			game.circleCount = level / 10 + 1;

		// kırmızı olasılığının hesaplanması
		if (level > 90)
			game.otherChance = 6;
		else if ((10 - (level / 5)) < 6)
			game.otherChance = 6;
		else
			game.otherChance = 10 - (level / 5);

		// oyun süresinin ayarlanma, <=90 30 sn, <95 60 sn, >=95 120 sn
		if (level > 90) {
			// The test is on the offset level: shown levels up to 70 get 30 s, 71 to 74 get 60 s,
			// and 75 and up get 120 s.
			if (level < 95) {
				game.GAME_TIME = 60000;
			} else {
				game.GAME_TIME = 120000;
			}
		} else
			game.GAME_TIME = 30000;

		// Both use the offset level. Internal 21 gives sizeDivisor 71 and liveTime 1320 ms. Above
		// 90, liveTime is fixed at 800.
		game.sizeDivisor = level + 50;
		if (level > 90)
			game.liveTime = 800;
		else
			game.liveTime = 1530 - (level * 10);
		// From here the view holds the shown level again, and goToNextLevel passes it on as LEVEL.
		game.level = game.level - 20;
	}

	private void changeLastPlayedLevel() {
		// Writes only when the stored value differs, which saves a commit on a replay.
		if (level - 20 != prefs.getInt("lastLevel", 1)) {
			edit = prefs.edit();
			edit.putInt("lastLevel", level - 20);
			edit.commit();
		}
	}
	
	public void goToNextLevel() {
		edit = prefs.edit();
		// playCount runs 0, 1, 2, 3 and then back to 0 on the next round.
		if(prefs.getInt("playCount", 0)>=3)
		edit.putInt("playCount", 0);
		else
		edit.putInt("playCount", prefs.getInt("playCount", 0)+1);
		edit.commit();
		
		// GameResult reads these extras under the same keys.
		Intent intent = new Intent(getBaseContext(), GameResult.class);
		intent.putExtra("SCORE", game.score);
		intent.putExtra("RED", game.redCount);
		intent.putExtra("OTHER", game.otherClick);
		intent.putExtra("LEVEL", game.level);
		intent.putExtra("OTHERCOUNT", game.otherCount);
		intent.putExtra("MISS", game.missCount);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The thread may not exist yet; only its running flag is cleared, nothing waits for it to
		// end.
		if (game.myThread != null)
			game.myThread.setRunning(false);
	}
}
