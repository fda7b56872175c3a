/*
 * Robolectric tests that drive the TestSettings activity only through its views and check the
 * result. Each test uses open(), which must run first because it builds the activity and stores
 * its controller, then choose() to tick operations and pass the fade to the options panel. From
 * there the test fills the simple or advanced fields and clicks clearButton, which is what starts
 * the test here. A refused start shows a toast, while an accepted one launches
 * com.valviRel.calculate.Test with extras and writes the choices to the activity's prefs. Time
 * passes only through idle(), so fades and delayed enabling finish only when a test idles the main
 * looper.
 */
package com.valviRel.calculate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The test setup screen (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class TestSettingsTest {

    /**
     * Kept so that a test can recreate the activity, as on rotation, and fetch the new instance;
     * every open() replaces it.
     */
    private ActivityController<TestSettings> controller;

    /** Opens the screen with the intent the home menu starts. */
    private TestSettings open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestSettings.class);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before any click.
        controller = Robolectric.buildActivity(TestSettings.class, intent).setup();
        return controller.get();
    }

    private static void idle(long millis) {
        // Runs the main looper tasks due within that many milliseconds of simulated time, which is
        // how the fades are brought to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Checks the given operations, clicks Done and lets the fade to the options panel end. */
    private static void choose(TestSettings screen, int... signs) {
        for (int sign : signs) {
            // performClick toggles the box, so a sign already ticked (for example, restored from
            // prefs) would be cleared; the ints are indices 0 to 3 into signCheckBoxes.
            screen.signCheckBoxes[sign].performClick();
        }
        screen.doneButton.performClick();
        // The first test shows that 300 ms ends both fades; submitButton needs a further wait
        // after that.
        idle(300);
    }

    /** Clicks start and expects the message, with the field focused. */
    private static void startRefused(TestSettings screen, int message, EditText focused) {
        // The shadow remembers started intents, so a null from getNextStartedActivity below proves
        // that this click launched nothing since the last check.
        screen.clearButton.performClick();
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(focused.isFocused());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    @Test
    public void doneShowsOnlyTheChosenSectionsAfterTheFade() {
        TestSettings screen = open();
        // With no operation ticked, Done only shows the hhn toast and the main panel stays.
        screen.doneButton.performClick();
        assertEquals(screen.getString(R.string.hhn), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.signCheckBoxes[0].isEnabled());
        assertEquals(View.VISIBLE, screen.mainPanel.getVisibility());

        screen.signCheckBoxes[1].performClick();
        screen.signCheckBoxes[3].performClick();
        screen.doneButton.performClick();
        // While the fade runs, the check boxes and Done are disabled so a second click can't start
        // another fade; they are enabled again when it ends.
        assertFalse(screen.signCheckBoxes[1].isEnabled());
        assertFalse(screen.doneButton.isEnabled());
        idle(300); // idling runs both fades to their end
        assertEquals(View.GONE, screen.mainPanel.getVisibility());
        assertEquals(View.VISIBLE, screen.optionsPanel.getVisibility());
        assertTrue(screen.signCheckBoxes[1].isEnabled());
        for (int i = 0; i < 4; i++) {
            int expected = i == 1 || i == 3 ? View.VISIBLE : View.GONE;
            assertEquals(expected, screen.sectionViews[i].getVisibility());
            assertEquals(expected, screen.sectionLayouts[i].getVisibility());
        }
        assertTrue(screen.doneButton.isEnabled());
        // submitButton stays disabled after the fade and is enabled within the further 500 ms, 800
        // ms after Done in all.
        assertFalse(screen.submitButton.isEnabled());
        idle(500);
        assertTrue(screen.submitButton.isEnabled());
    }

    @Test
    public void simpleStartChecksTheFieldsLaunchesTestAndRestartsOnResultTwo() {
        TestSettings screen = open();
        choose(screen, 0, 2);
        // The checks come in this order: an empty field gives forget_error_text, "a" gives
        // use_error_text, and "0" with a probability of 5 gives o_iresk, each time focusing the
        // digits field; "2" then passes.
        startRefused(screen, R.string.forget_error_text, screen.simpleDigitsField);
        screen.simpleDigitsField.setText("a");
        startRefused(screen, R.string.use_error_text, screen.simpleDigitsField);
        screen.simpleDigitsField.setText("0");
        screen.simpleProbField.setText("5");
        startRefused(screen, R.string.o_iresk, screen.simpleDigitsField);

        screen.simpleDigitsField.setText("2");
        screen.clearButton.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The class is written in full because Test alone means the imported JUnit annotation.
        assertEquals(com.valviRel.calculate.Test.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isSimple", false));
        assertEquals(2, started.getIntExtra("simpDigits", 0));
        assertEquals(5, started.getIntExtra("probNum", 0));
        // chkI holds the indices of the ticked operations in ascending order.
        assertArrayEquals(new int[]{0, 2}, started.getIntArrayExtra("chkI"));

        // The result code decides what happens: RESULT_CANCELED starts nothing, while code 2
        // launches the test again with the same extras.
        shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(screen).receiveResult(started, 2, null);
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, again.getIntExtra("simpDigits", 0));
        assertArrayEquals(new int[]{0, 2}, again.getIntArrayExtra("chkI"));

        // The next visit shows the same choices and values.
        TestSettings next = open();
        // A fresh open() reads back the boxes ticked on the last start from prefs.
        assertTrue(next.signCheckBoxes[0].isChecked());
        assertFalse(next.signCheckBoxes[1].isChecked());
        assertTrue(next.signCheckBoxes[2].isChecked());
        // Called with no signs because the ticks are already restored, so it only clicks Done and
        // waits for the fade.
        choose(next);
        assertEquals("2", text(next.simpleDigitsField));
        assertEquals("5", text(next.simpleProbField));
    }

    @Test
    public void advancedStartChecksTheSectionsLaunchesTestAndSavesTheCheckedSide() {
        TestSettings screen = open();
        choose(screen, 0, 3);
        screen.advancedButton.performClick();
        for (int i = 0; i < 4; i++) {
            // Only the sections ticked earlier, 0 and 3, show their radios.
            assertEquals(i == 0 || i == 3, screen.fixRadios[i].isShown());
        }
        screen.clearButton.performClick();
        // Starting before either radio is picked in every shown section gives sentaku_niko.
        assertEquals(screen.getString(R.string.sentaku_niko), ShadowToast.getTextOfLatestToast());

        screen.randomRadios[0].performClick();
        screen.fixRadios[3].performClick();
        // Picking random in a section enables its random field and disables its fixed fields;
        // picking fixed does the reverse.
        assertTrue(screen.randomDigitFields[0].isEnabled());
        assertFalse(screen.fixDigitFields[0][0].isEnabled());
        assertTrue(screen.fixDigitFields[3][1].isEnabled());
        screen.randomDigitFields[0].setText("4");
        screen.fixDigitFields[3][0].setText("1");
        screen.fixDigitFields[3][1].setText("2");
        screen.advancedProbField.setText("6");
        // Fixed digits 1 and 2 are refused with r_sikyu and focus goes to the first field; 3 and 2
        // pass below.
        startRefused(screen, R.string.r_sikyu, screen.fixDigitFields[3][0]);

        screen.fixDigitFields[3][0].setText("3");
        screen.clearButton.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertFalse(started.getBooleanExtra("isSimple", true));
        // One row per ticked section, in order: random section 0 gives one count {4}, and fixed
        // section 3 gives its two fields {3, 2}.
        int[][] digits = (int[][]) started.getSerializableExtra("advDigits");
        assertArrayEquals(new int[]{4}, digits[0]);
        assertArrayEquals(new int[]{3, 2}, digits[1]);
        assertEquals(6, started.getIntExtra("probNum", 0));
        assertArrayEquals(new int[]{0, 3}, started.getIntArrayExtra("chkI"));

        // Keys carry the section index, and for fixed fields the field index too, so fixDigits30
        // is section 3, field 0. Only the picked side of each section is written, which is why
        // rdDigits3 and fixDigits00 are absent.
        SharedPreferences prefs = screen.prefs;
        assertFalse(prefs.getBoolean("isSimp", true));
        assertTrue(prefs.getBoolean("rdChecked0", false));
        assertTrue(prefs.getBoolean("fixChecked3", false));
        assertFalse(prefs.getBoolean("rdChecked3", true));
        assertEquals("4", prefs.getString("rdDigits0", null));
        assertEquals("3", prefs.getString("fixDigits30", null));
        assertFalse(prefs.contains("rdDigits3"));
        assertFalse(prefs.contains("fixDigits00"));
        assertEquals("6", prefs.getString("advProbNum", null));
    }

    @Test
    public void storedFieldTextIsKeptOnlyWhenValid() {
        TestSettings screen = open();
        // Written after open() but before Done, and the fields show the values only after Done, so
        // the stored text is read when the options panel opens. Invalid text is blanked: digits
        // "10", probability "0" and "x". Valid text ("9", "25") is kept.
        screen.prefs.edit().putString("simDigits", "10").putString("simProbNum", "0")
                .putString("fixDigits10", "x").putString("fixDigits11", "9")
                .putString("advProbNum", "25").apply();
        choose(screen, 1);
        assertEquals("", text(screen.simpleDigitsField));
        assertEquals("", text(screen.simpleProbField));
        assertEquals("", text(screen.fixDigitFields[1][0]));
        assertEquals("9", text(screen.fixDigitFields[1][1]));
        assertEquals("25", text(screen.advancedProbField));
    }

    @Test
    public void togglesGoBackAndRotationKeepsThePanelAndMode() {
        TestSettings screen = open();
        choose(screen, 1);
        screen.advancedButton.performClick();
        assertEquals(View.VISIBLE, screen.advancedLayout.getVisibility());
        assertEquals(View.GONE, screen.simpleLayout.getVisibility());

        // Rebuilds the activity as a rotation does; the old reference no longer shows the screen,
        // so it is fetched again.
        controller.recreate();
        screen = controller.get();
        assertEquals(View.VISIBLE, screen.optionsPanel.getVisibility());
        assertEquals(View.GONE, screen.mainPanel.getVisibility());
        assertEquals(View.VISIBLE, screen.sectionViews[1].getVisibility());
        assertEquals(View.VISIBLE, screen.advancedLayout.getVisibility());
        assertFalse(screen.isSimple);

        screen.simpleButton.performClick();
        assertEquals(View.VISIBLE, screen.simpleLayout.getVisibility());
        assertTrue(screen.isSimple);
        // submitButton fades back to the main panel, the reverse of Done.
        screen.submitButton.performClick();
        idle(300);
        assertEquals(View.VISIBLE, screen.mainPanel.getVisibility());
        assertEquals(View.GONE, screen.optionsPanel.getVisibility());

        choose(screen);
        // Back on the options panel returns to the main panel and keeps the activity; only a
        // second Back on the main panel finishes it.
        screen.getOnBackPressedDispatcher().onBackPressed();
        idle(300);
        assertEquals(View.VISIBLE, screen.mainPanel.getVisibility());
        assertFalse(screen.isFinishing());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
