/*
 * Tests the ReactionTest screen. A first touch starts a wait, and the square turns red after a
 * random delay. A touch before red is counted as early. A touch after red records the time in
 * seconds, keeps the best time and averages it with the saved average. A change of orientation is
 * handled by the same activity: it cancels the pending wait and starts a new one, which is counted
 * as a new test.
 */
package com.dravero.reactiontest;

import static com.dravero.reactiontest.MainMenuTest.colour;
import static com.dravero.reactiontest.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReactionTestTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static void touch(View square) {
        // The point 5,5 lies inside the square.
        MainMenuTest.touch(square, 5, 5);
    }

    /**
     * Waits, idling the main looper, for the square to turn red after its random delay, then
     * takes 50 ms to react.
     */
    private static void awaitRed(Button square) throws InterruptedException {
        // The random delay has 25 s to end before the colour check fails.
        long deadline = System.currentTimeMillis() + 25000;
        while (colour(square) != Color.RED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Color.RED, colour(square));
        // The pause makes the measured time at least 50 ms.
        Thread.sleep(50);
    }

    @Test
    public void anEarlyTouchCountsAndATouchAfterRedRecordsTheTime() throws Exception {
        ReactionTest test = Robolectric.buildActivity(ReactionTest.class).setup().get();
        Button square = test.findViewById(R.id.reactionSquare);
        // With no best time saved, 10.000 s is shown.
        assertEquals("Best time: 10.000 s", text(test, R.id.bestTimeTextView));

        // The first touch starts a test and shows the prompt.
        touch(square);
        assertEquals(test.getString(R.string.touch_red), square.getText().toString());
        assertEquals(1, prefs.getInt("testsStarted", 0));
        // A touch before red is counted as early.
        touch(square);
        assertEquals(test.getString(R.string.pressed_early), text(test, R.id.test_result));
        assertEquals(1, prefs.getInt("pressedTooEarly", 0));

        test.findViewById(R.id.resetTestButton).performClick();
        // The reset button starts a new test, so testsStarted rises to 2 and the square turns
        // black.
        assertEquals(2, prefs.getInt("testsStarted", 0));
        assertEquals(Color.BLACK, colour(square));
        awaitRed(square);
        touch(square);

        // result_time is in milliseconds: for example, 312 gives 0.312 s.
        float seconds = test.result_time / 1000f;
        assertTrue(seconds >= 0.05 && seconds < 10);
        assertEquals(String.format("Your time: %.3f s", seconds), text(test, R.id.test_result));
        assertEquals(test.getString(R.string.newBestTime), square.getText().toString());
        assertEquals(String.format("Best time: %.3f s", seconds), text(test, R.id.bestTimeTextView));
        // With nothing saved before, the first time becomes both the best time and the average.
        assertEquals(seconds, prefs.getFloat("bestTestTime", 0), 0);
        assertEquals(seconds, prefs.getFloat("averageTestTime", 0), 0);
        assertEquals(1, prefs.getInt("pressedAfterRed", 0));
    }

    @Test
    public void aSlowerTimeKeepsTheBestAndIsAveragedWithTheSavedOne() throws Exception {
        // A best time of 0.001 s cannot be beaten, so the next result must not be taken as best.
        prefs.edit().putFloat("bestTestTime", 0.001f).putFloat("averageTestTime", 0.4f).commit();
        ReactionTest test = Robolectric.buildActivity(ReactionTest.class).setup().get();
        Button square = test.findViewById(R.id.reactionSquare);
        touch(square);
        awaitRed(square);
        touch(square);

        // The new-best label is absent, so the square's text is empty.
        assertEquals("", square.getText().toString());
        assertEquals(0.001f, prefs.getFloat("bestTestTime", 0), 0);
        // The average is the saved one and the new time halved: for example, 0.4 and 0.3 give
        // 0.35.
        assertEquals((0.4f + test.result_time / 1000f) / 2, prefs.getFloat("averageTestTime", 0), 1e-6);
    }

    @Test
    public void turningTheScreenCancelsTheWaitAndRestartsItInTheSameScreen() {
        ActivityController<ReactionTest> controller =
                Robolectric.buildActivity(ReactionTest.class).setup();
        ReactionTest test = controller.get();
        touch(test.findViewById(R.id.reactionSquare));
        ReactionTest.LongOperation firstWait = test.asyncTask;
        Configuration turned = new Configuration(test.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // The controller still holds the same instance, so the activity handled the change itself
        // rather than being recreated.
        assertSame(test, controller.get());
        // The wait is restarted, which counts as a second test started.
        assertEquals(2, prefs.getInt("testsStarted", 0));
        assertTrue(firstWait.isCancelled());
        test.asyncTask.cancel(true); // frees AsyncTask's one thread for later tests
    }
}
