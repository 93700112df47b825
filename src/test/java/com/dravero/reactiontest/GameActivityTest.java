/*
 * Tests GameActivity and its ReactionGame view under Robolectric with native graphics. One test
 * plays a whole level 1 round: the game thread draws into a canvas over a bitmap, and the test
 * touches red circles, other circles and one empty corner until the GameResult screen is started.
 * Another test opens several levels and checks the settings each level sets. The last test counts
 * rounds in "playCount" and checks that the fourth round shows the interstitial ad before the
 * result. All three tests read and write the application's default shared preferences.
 */
package com.dravero.reactiontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * This is the same store the activities read, so a test can seed values before setup and check
     * afterwards what the activity saved.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup() creates, starts, resumes and shows the activity, so the game view is laid out and
     * has a width and height before the test uses it.
     */
    private static ActivityController<GameActivity> open(int level) {
        return Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("LEVEL", level)).setup();
    }

    /**
     * Touches the first circle of the given colour, if one is on screen; true when it scored. The
     * game thread holds the same lock while it replaces circles.
     */
    private static boolean touch(ReactionGame game, boolean red) {
        // Holding the lock keeps the circle array and circleCount steady between choosing a circle
        // and touching its centre.
        synchronized (game.getHolder()) {
            for (int i = 0; i < game.circleCount; i++) {
                ReactionGame.Circle c = game.circle[i];
                // Only an untouched circle is chosen. When red is true the paint must be exactly
                // Color.RED; when red is false any other colour counts.
                if (c != null && !c.touched && (c.paint.getColor() == Color.RED) == red) {
                    // The two counters are summed before and after the touch, so a touch that
                    // raised either one counts as scored.
                    int before = game.score + game.otherClick;
                    MainMenuTest.touch(game, c.x, c.y);
                    // The method returns after the first matching circle whether or not that touch
                    // scored, so each call makes at most one touch.
                    return game.score + game.otherClick > before;
                }
            }
        }
        return false;
    }

    @Test
    public void aRoundCountsRedAndOtherTouchesAndEndsInTheResult() throws Exception {
        // A saved level of 5 lets the assertion below show that opening level 1 overwrites
        // "lastLevel".
        prefs.edit().putInt("lastLevel", 5).commit();
        ActivityController<GameActivity> controller = open(1);
        GameActivity activity = controller.get();
        ReactionGame game = activity.findViewById(R.id.reactionGame);
        assertEquals("Level 1", MainMenuTest.text(activity, R.id.levelStatus));
        assertEquals(1, prefs.getInt("lastLevel", 1));

        // The device's surface: a canvas over a bitmap of the view's size, created as Android does.
        Bitmap surface = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
        // The game thread draws through lockCanvas, so every frame lands in the bitmap. That
        // thread is the myThread that is joined after the loop.
        game.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(surface);
            }
        });

        // These count only the touches the helper saw score. They must equal the SCORE and OTHER
        // extras of the result.
        int red = 0, other = 0;
        boolean missed = false;
        Intent result = null;
        // A level 1 round lasts 30000 ms and then stays on screen for about two seconds, so 45 s
        // leaves room for a slow run.
        long deadline = System.currentTimeMillis() + 45000;
        while (result == null && System.currentTimeMillis() < deadline) {
            // Touches are made only while the round is live, that is, counted is set and stopped
            // is not.
            if (game.counted && !game.stopped) {
                // One touch in the corner: centres lie a radius from each edge, out of its reach.
                if (!missed) MainMenuTest.touch(game, 0, 0);
                // The flag makes the corner touch happen exactly once, which is why MISS must be
                // 1.
                missed = true;
                red += touch(game, true) ? 1 : 0;
                other += touch(game, false) ? 1 : 0;
            }
            Thread.sleep(20);
            // Sleeping lets the game thread run. Idling the main looper then runs the work posted
            // to the UI thread, including the start of GameResult, which stays null until then.
            ShadowLooper.idleMainLooper();
            result = shadowOf(activity).getNextStartedActivity();
        }
        // The game thread is joined after the pause so that it has finished before the checks run.
        controller.pause();
        game.myThread.join();

        assertTrue(red > 0 && other > 0);
        assertEquals(GameResult.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("LEVEL", 0));
        assertEquals(red, result.getIntExtra("SCORE", 0));
        assertEquals(other, result.getIntExtra("OTHER", 0));
        // RED and OTHERCOUNT are how many circles of each kind appeared, so they can be no smaller
        // than the hits.
        assertTrue(result.getIntExtra("RED", 0) >= result.getIntExtra("SCORE", 0));
        assertTrue(result.getIntExtra("OTHERCOUNT", 0) >= result.getIntExtra("OTHER", 0));
        assertEquals(1, result.getIntExtra("MISS", 0));
        assertTrue(prefs.getInt("playCount", 0) >= 1);
    }

    @Test
    public void theLevelSetsCirclesRedChanceTimeAndLife() {
        // LEVEL, circles, game time, circle life (the level carries +20 while these are derived)
        int[][] cases = {
            {1, 3, 30000, 1320}, {15, 4, 30000, 1180}, {20, 5, 30000, 1130},
            {70, 5, 30000, 630}, {71, 5, 60000, 800}, {75, 5, 120000, 800}};
        for (int[] c : cases) {
            ReactionGame game = open(c[0]).get().findViewById(R.id.reactionGame);
            assertEquals(c[1], game.circleCount);
            // otherChance is 6 on every level listed.
            assertEquals(6, game.otherChance);
            assertEquals(c[2], game.GAME_TIME);
            // Up to level 70 each level takes 10 ms off the circle life: level 1 gives 1320 and
            // level 70 gives 630. From level 71 the life is 800 and the round is longer.
            assertEquals(c[3], game.liveTime);
            // Worked example: level 15 gives a sizeDivisor of 85.
            assertEquals(c[0] + 70, game.sizeDivisor);
            assertEquals(c[0], game.level);
            // Opening a level also saves it as the level to resume.
            assertEquals(c[0], prefs.getInt("lastLevel", 1));
        }
    }

    @Test
    public void playCountCyclesAndTheFourthRoundGoesThroughTheAd() throws Exception {
        GameActivity activity = open(4).get();
        // Each goToNextLevel raises playCount by one (1, 2, 3) and starts GameActivity again on
        // the same level 4, without the ad.
        for (int expected : new int[] {1, 2, 3}) {
            activity.goToNextLevel();
            assertEquals(expected, prefs.getInt("playCount", -1));
            assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("LEVEL", 0));
        }

        // The round is over and its two seconds on screen have passed.
        ReactionGame game = activity.findViewById(R.id.reactionGame);
        game.stopped = true;
        // A finish time 3000 ms ago is past the two seconds the finished round stays on screen.
        game.finishTime = System.currentTimeMillis() - 3000;
        assertTrue(activity.mInterstitialAd.isLoaded());
        game.checkTiming();
        // checkTiming starts nothing itself. The ad is shown through the main looper, and its
        // show() clears the loaded flag and calls onAdClosed at once, which starts GameResult and
        // resets playCount to 0.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertFalse(activity.mInterstitialAd.isLoaded());
        assertEquals(GameResult.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getInt("playCount", -1));

        // Later frames start nothing more.
        game.checkTiming();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
