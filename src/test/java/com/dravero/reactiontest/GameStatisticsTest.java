/*
 * Tests GameStatistics. The tests seed known totals, then check each derived line of text and each
 * reset. Every reset is asked for in a dialog, the screen is turned while the dialog is open, and
 * the reset is confirmed. The game reset and the test reset each clear only their own preference
 * keys, and the rebuilt screen shows the cleared values.
 */
package com.dravero.reactiontest;

import static com.dravero.reactiontest.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameStatisticsTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Clicks a reset button, turns the screen while the question is open, checks that nothing is
     * cleared before the answer, says yes, and gives the turned screen.
     */
    private GameStatistics resetAndConfirm(ActivityController<GameStatistics> controller, int button,
            int question, String key) {
        // The reset button opens the question dialog.
        MainMenuTest.click(controller.get(), button);
        ShadowLooper.idleMainLooper();
        // recreate() gives a new activity. The dialog read below is the latest one shown, so the
        // new screen must offer the question again.
        GameStatistics stats = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(stats.getString(question), shadowOf(ask).getMessage().toString());
        // The key is still present, which proves the click alone cleared nothing.
        assertTrue(prefs.contains(key));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the confirm handler, which clears the keys and refreshes the screen.
        ShadowLooper.idleMainLooper();
        return stats;
    }

    @Test
    public void theTotalsAreShownAndEachResetClearsOnlyItsGroup() {
        prefs.edit().putInt("highLevel", 12).putInt("lastLevel", 7).putInt("failAmount", 3)
                .putInt("redAmount", 40).putInt("redHit", 30).putInt("otherAmount", 10)
                .putInt("otherHit", 5).putInt("missAmount", 10).putInt("testsStarted", 6)
                .putInt("pressedTooEarly", 2).putInt("pressedAfterRed", 3)
                .putFloat("averageTestTime", 0.25f).putFloat("bestTestTime", 0.2f).commit();
        ActivityController<GameStatistics> controller =
                Robolectric.buildActivity(GameStatistics.class).setup();
        GameStatistics stats = controller.get();

        assertEquals("Levels unlocked: 12", text(stats, R.id.stat_unlockedLevels));
        // 30 hits of 40 red circles is 75.00%.
        assertEquals("Hit percentage: %75.00", text(stats, R.id.stat_redHitPercent));
        assertEquals("Miss percentage: %25.00", text(stats, R.id.stat_redMissPercent));
        // 5 hits of 10 other circles is 50.00%.
        assertEquals("Hit percentage: %50.00", text(stats, R.id.stat_otherHitPercent));
        // 40 red + 10 other circles gives 50.
        assertEquals("Circles created: 50", text(stats, R.id.stat_totalCirclesCreated));
        // 30 red hits + 5 other hits + 10 misses gives 45 touches, and the 35 circles hit leave
        // out the misses.
        assertEquals("Screen touches: 45", text(stats, R.id.stat_totalScreenTouch));
        assertEquals("Circles hit: 35", text(stats, R.id.stat_totalHitCircle));
        // Completed tests are early presses plus presses after red: 2 + 3 = 5, not the 6 started.
        assertEquals("Tests completed: 5", text(stats, R.id.stat_totalTestsFinished));
        assertEquals("Average reaction time (s): 0.250", text(stats, R.id.stat_testAverageTime));
        assertEquals("Fastest reaction time (s): 0.2", text(stats, R.id.stat_testBestTime));

        // After the game reset these keys are removed, but "redAmount" is stored as 0, and the
        // level and test keys are kept.
        stats = resetAndConfirm(controller, R.string.reset_game_stats, R.string.gameResetAsk, "redHit");
        for (String key : new String[] {"redHit", "otherHit", "otherAmount", "missAmount", "failAmount"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertEquals(0, prefs.getInt("redAmount", -1));
        assertEquals(12, prefs.getInt("highLevel", 0));
        assertEquals(7, prefs.getInt("lastLevel", 0));
        assertEquals(6, prefs.getInt("testsStarted", 0));
        assertEquals("Red circles created: 0", text(stats, R.id.stat_totalRedCreate));
        assertEquals("Levels failed: 0", text(stats, R.id.stat_failedLevels));

        // The test reset removes only the test keys. Once "bestTestTime" is removed, the best time
        // shows as 0.0.
        stats = resetAndConfirm(controller, R.string.reset_test_stats, R.string.testResetAsk, "testsStarted");
        for (String key : new String[] {"testsStarted", "pressedTooEarly", "pressedAfterRed",
                "averageTestTime", "bestTestTime"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertEquals(12, prefs.getInt("highLevel", 0));
        assertEquals("Tests started: 0", text(stats, R.id.stat_totalTestsStarted));
        assertEquals("Fastest reaction time (s): 0.0", text(stats, R.id.stat_testBestTime));
    }
}
