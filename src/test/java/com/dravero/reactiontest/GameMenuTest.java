/*
 * Tests the GameMenu level picker. It shows 20 level buttons per page and four page squares, and
 * the page that opens is the one holding the saved "lastLevel". A clicked level is saved and
 * highlighted and is passed to GameActivity by the start button. The pages stop at the first and
 * the fourth (levels 61 to 80), and levels above "highLevel" are greyed and disabled.
 */
package com.dravero.reactiontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dravero.reactiontest.MainMenuTest.colour;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * This is the label of the first button on the current page, for example "21" on the second
     * page.
     */
    private static String firstNumber(GameMenu menu) {
        return menu.buttons[0].getText().toString();
    }

    @Test
    public void theSavedLevelsPageIsShownAndAClickedLevelStarts() {
        // Level 27 lies on the second page (21 to 40), and levels up to 30 are unlocked.
        prefs.edit().putInt("lastLevel", 27).putInt("highLevel", 30).commit();
        GameMenu menu = Robolectric.buildActivity(GameMenu.class).setup().get();
        int darkBlue = menu.getResources().getColor(R.color.darkBlue);
        int selected = menu.getResources().getColor(R.color.selected_button);
        int grey = menu.getResources().getColor(R.color.grey);

        assertEquals("21", firstNumber(menu));
        for (int j = 0; j < 4; j++) {
            // Only the square of the current page, index 1 for the second page, is dark blue.
            assertEquals(j == 1 ? darkBlue : Color.WHITE, colour(menu.squares[j]));
        }
        // buttons[6] is level 21 + 6 = 27, the saved level.
        assertEquals(selected, colour(menu.buttons[6]));
        assertEquals(Color.WHITE, colour(menu.buttons[9]));
        // buttons[9] is level 30, which equals highLevel and so stays enabled; level 31 is the
        // first one locked.
        assertTrue(menu.buttons[9].isEnabled());
        assertFalse(menu.buttons[10].isEnabled());
        assertEquals(grey, colour(menu.buttons[10]));

        // button4 is level 24 on this page.
        Button level24 = menu.findViewById(R.id.button4);
        level24.performClick();
        assertEquals(24, prefs.getInt("lastLevel", 0));
        assertEquals("Chosen level: 24", MainMenuTest.text(menu, R.id.chosenLevelDisplay));
        assertEquals(selected, colour(level24));
        // Choosing a new level returns the previous choice to white.
        assertEquals(Color.WHITE, colour(menu.buttons[6]));

        MainMenuTest.click(menu, R.string.start);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(24, started.getIntExtra("LEVEL", 0));
    }

    @Test
    public void pagesStopAtTheFirstAndLastAndLockAboveTheHighLevel() {
        // With nothing saved the first page opens, and its last button, level 20, is enabled.
        GameMenu menu = Robolectric.buildActivity(GameMenu.class).setup().get();
        assertEquals("1", firstNumber(menu));
        assertTrue(menu.buttons[19].isEnabled());

        // Previous on the first page leaves the page unchanged.
        MainMenuTest.click(menu, R.string.previous);
        assertEquals("1", firstNumber(menu));
        MainMenuTest.click(menu, R.string.next);
        assertEquals("21", firstNumber(menu));
        // Level 21 is locked when no higher level has been saved.
        assertFalse(menu.buttons[0].isEnabled());
        MainMenuTest.click(menu, R.string.next);
        MainMenuTest.click(menu, R.string.next);
        MainMenuTest.click(menu, R.string.next);
        // Three more presses of Next from page 21 would pass 81, but the pages stop at 61, and
        // that page ends at 80.
        assertEquals("61", firstNumber(menu));
        assertEquals("80", menu.buttons[19].getText().toString());
        MainMenuTest.click(menu, R.string.previous);
        assertEquals("41", firstNumber(menu));
        // The third square, index 2, marks the page 41 to 60.
        assertEquals(menu.getResources().getColor(R.color.darkBlue), colour(menu.squares[2]));
    }
}
