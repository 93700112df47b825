/*
 * Holds the helpers the other test classes share: clicking a button by its label, reading a
 * TextView, reading a background colour, touching a view and checking the next started activity.
 * It also holds a test that starts the manifest's launcher activity and checks that it is the main
 * menu. In that test the resume button follows the saved level, and each button opens its screen.
 */
package com.dravero.reactiontest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Clicks the button of the activity's screen whose text holds the given string. */
    static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches plain TextViews, so only Buttons are kept. Exactly one
        // must remain, so a label shared by two buttons fails the check.
        found.removeIf(view -> !(view instanceof Button));
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /**
     * The id must belong to a TextView, or the cast fails.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The background must be a ColorDrawable, or the cast fails.
     */
    static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP. x and y are in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static Intent next(Activity activity, Class<?> expected) {
        // The started intent is taken off the queue and checked, then returned so its extras can
        // be read.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void launcherOpensTheMainMenuWhoseButtonsStartEachScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is looked up from the package's launch intent rather than named here, and
        // the cast below requires it to be MainMenu.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup();
        MainMenu menu = (MainMenu) controller.get();
        Button resume = menu.findViewById(R.id.resumeButton);
        // With no level saved, the label falls back to level 1.
        assertEquals("Resume (Level 1)", resume.getText().toString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastLevel", 7).commit();
        // The label is refreshed on resume, so pausing and resuming picks up the newly saved
        // level.
        controller.pause().resume();
        assertEquals("Resume (Level 7)", resume.getText().toString());
        resume.performClick();
        assertEquals(7, next(menu, GameActivity.class).getIntExtra("LEVEL", 0));

        click(menu, R.string.reaction_test);
        next(menu, ReactionTest.class);
        click(menu, R.string.choose_level);
        next(menu, GameMenu.class);
        click(menu, R.string.statistics);
        next(menu, GameStatistics.class);
    }
}
