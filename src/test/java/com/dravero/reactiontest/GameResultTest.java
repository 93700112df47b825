/*
 * Tests GameResult, which is opened with one round's figures as extras. The tests check the shown
 * figures, the totals added to shared preferences, and whether the level is passed. A pass unlocks
 * the next level in "highLevel" and makes the action button start it. A fail adds to "failAmount"
 * and restarts the same level. Levels above 90 need their own percentages, and level 100 ends the
 * game only on a full score.
 */
package com.dravero.reactiontest;

import static com.dravero.reactiontest.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameResultTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * OTHERCOUNT 4 and MISS 3 are the same in every round built here, so the saved totals can be
     * predicted.
     */
    private static ActivityController<GameResult> round(int level, int score, int red, int other) {
        Intent round = new Intent().putExtra("LEVEL", level).putExtra("SCORE", score)
                .putExtra("RED", red).putExtra("OTHER", other)
                .putExtra("OTHERCOUNT", 4).putExtra("MISS", 3);
        return Robolectric.buildActivity(GameResult.class, round).setup();
    }

    private static GameResult open(int level, int score, int red, int other) {
        return round(level, score, red, other).get();
    }

    /** Level started by the action button. */
    private static int action(GameResult result) {
        // The action button's target shows the outcome: the next level after a pass, the same
        // level after a fail.
        result.findViewById(R.id.actionButton).performClick();
        return shadowOf(result).getNextStartedActivity().getIntExtra("LEVEL", 0);
    }

    @Test
    public void aPassShowsTheFiguresAddsTheTotalsAndUnlocksTheNextLevel() throws Exception {
        // The saved totals start at 5 red circles and level 5 unlocked.
        prefs.edit().putInt("redAmount", 5).putInt("highLevel", 5).commit();
        GameResult result = open(5, 9, 10, 1);

        assertEquals("Level  5", text(result, R.id.level_number));
        long deadline = System.currentTimeMillis() + 20000; // behind other screens' count-ups
        // The final score counts up on screen, so the loop waits until it shows its end value.
        while (!text(result, R.id.finalScoreCount).startsWith("8")
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // 9 hits of 10 red circles is 90.0%.
        assertEquals("9/10  (%90.0)", text(result, R.id.redCircleCount));
        assertEquals("1", text(result, R.id.otherCircleCount));
        // The final score is 9 red hits minus 1 other touch, which gives 8, or 80%. That is enough
        // to pass level 5.
        assertEquals("8 (%80.0)", text(result, R.id.finalScoreCount));
        assertEquals(result.getString(R.string.success_notice), text(result, R.id.passDisplay));

        // 5 + 10 = 15 red circles. The other totals come straight from the extras: OTHERCOUNT
        // gives 4, OTHER gives 1 and MISS gives 3.
        assertEquals(15, prefs.getInt("redAmount", 0));
        assertEquals(9, prefs.getInt("redHit", 0));
        assertEquals(4, prefs.getInt("otherAmount", 0));
        assertEquals(1, prefs.getInt("otherHit", 0));
        assertEquals(3, prefs.getInt("missAmount", 0));
        // Passing level 5 while highLevel is 5 unlocks level 6.
        assertEquals(6, prefs.getInt("highLevel", 0));
        assertEquals(6, action(result));
    }

    @Test
    public void aFailCountsOnceAndRestartsTheSameLevelWithoutUnlocking() {
        prefs.edit().putInt("highLevel", 9).commit();
        // 8 hits minus 1 other touch is 7, or 70%, which is below the 80% this level needs.
        ActivityController<GameResult> controller = round(5, 8, 10, 1);
        GameResult result = controller.get();
        assertEquals("Level failed. You need 80% to pass.", text(result, R.id.passDisplay));
        assertEquals(9, prefs.getInt("highLevel", 0));
        assertEquals(5, action(result));

        // Back from the next round, then a turn of the screen: the round was counted already.
        controller.pause().resume().recreate();
        // The fail and the misses are still counted once after the pause, resume and recreate.
        assertEquals(1, prefs.getInt("failAmount", 0));
        assertEquals(3, prefs.getInt("missAmount", 0));
        assertEquals("Level failed. You need 80% to pass.", text(controller.get(), R.id.passDisplay));

        open(3, 10, 10, 0);
        // Passing level 3 while highLevel is 9 leaves highLevel at 9.
        assertEquals(9, prefs.getInt("highLevel", 0));
        // With nothing saved, the picker opens the first 20 levels; a pass of level 1 keeps them.
        prefs.edit().remove("highLevel").commit();
        open(1, 10, 10, 0);
        // The default of 20 in this check means it holds whether 20 is written or nothing is
        // saved.
        assertEquals(20, prefs.getInt("highLevel", 20));
    }

    @Test
    public void levelsAbove90NeedTheirOwnPercent() {
        // level, hits of 10, level the action button starts
        int[][] cases = {{91, 6, 92}, {94, 8, 94}, {95, 5, 96}, {99, 9, 100}};
        for (int[] c : cases) {
            assertEquals(c[2], action(open(c[0], c[1], 10, 0)));
        }
        assertEquals("Level failed. You need 90% to pass.",
                text(open(94, 8, 10, 0), R.id.passDisplay));
    }

    @Test
    public void level100FinishesTheGameOnlyOnAFullScore() {
        // A full 10 of 10 with no other touch on level 100 shows the finished message, hides the
        // action button and records no fail.
        GameResult finished = open(100, 10, 10, 0);
        assertEquals(finished.getString(R.string.game_finished), text(finished, R.id.passDisplay));
        assertEquals(View.GONE, finished.findViewById(R.id.actionButton).getVisibility());
        assertEquals(0, prefs.getInt("failAmount", 0));

        // One other touch lowers the final score to 9, so level 100 counts as failed and is
        // offered again.
        GameResult missed = open(100, 10, 10, 1);
        assertEquals(missed.getString(R.string.need100percent), text(missed, R.id.passDisplay));
        assertEquals(1, prefs.getInt("failAmount", 0));
        assertEquals(100, action(missed));
    }
}
