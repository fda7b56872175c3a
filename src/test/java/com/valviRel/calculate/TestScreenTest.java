package com.valviRel.calculate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import adstate.InterstitialState;
import adstate.RewardedState;
import common.Utils;
import records.RecordUtils;

/** The test screen (Test), started with the extras TestSettings sends and played through its keypad. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    /**
     * Kept so that recreate() rebuilds the same activity with its saved state.
     */
    private ActivityController<Test> controller;

    @Before
    public void noAds() {
        Utils.adsEnabled = false;
    }

    @org.junit.Test
    public void keypadEntersDeletesAndGradesThenNextProblemShows() {
        // Two digits, four problems, all four operations.
        Test test = start(simple(2, 4, 0, 1, 2, 3));
        // start() has already pressed start, which hides the button and shows problem 1 of 4.
        assertEquals(View.GONE, test.startButton.getVisibility());
        assertEquals("1", test.indexView.getText().toString());
        assertEquals("4", test.problemCountView.getText().toString());

        // A lone minus is not graded: submitting it leaves the hint hidden.
        type(test, "-");
        test.actionButtons[1].performClick();
        assertEquals(View.INVISIBLE, test.hintView.getVisibility());
        type(test, "-12345678");
        assertEquals("-12345678", text(test));
        // The delete key removes one character as soon as it is pressed.
        touch(test, MotionEvent.ACTION_DOWN);
        assertEquals("-1234567", text(test));
        // Holding it past the long-press timeout keeps deleting until the field is empty.
        idle(ViewConfiguration.getLongPressTimeout() + 1000);
        assertEquals("", text(test));
        touch(test, MotionEvent.ACTION_UP);
        type(test, "12");
        touch(test, MotionEvent.ACTION_DOWN);
        // A short press deletes exactly one character, and waiting afterwards deletes no more.
        touch(test, MotionEvent.ACTION_UP);
        idle(ViewConfiguration.getLongPressTimeout() + 1000);
        assertEquals("1", text(test));
        clear(test);

        for (int i = 0; i < 4; i++) {
            // With two digits each, both operands stay under 100, and division problems divide
            // exactly.
            assertTrue(test.operandA < 100 && test.operandB < 100);
            if (test.operatorChar == '/') assertEquals(0, test.operandA % test.operandB);
            // Even indexes are answered right, odd ones wrong.
            boolean right = i % 2 == 0;
            long[] problem = {test.operandA, test.operandB};
            type(test, Long.toString(right ? test.expectedAnswer : test.expectedAnswer + 1));
            test.actionButtons[1].performClick();
            assertEquals(View.VISIBLE, test.hintView.getVisibility());
            assertEquals(right ? test.iconResPurple : test.iconRes, shadowOf(test.hintView.getBackground()).getCreatedFromResId());
            // The wrong answers at i = 1 and 3 land at operandHistory indexes 0 and 1.
            if (!right) assertArrayEquals(problem, new long[]{test.operandHistory.get(i / 2)[0], test.operandHistory.get(i / 2)[1]});
            // The fourth answer ends the test, so no next problem follows.
            if (i == 3) break;
            // Input stays off while the hint shows. After animDuration the index moves on, the
            // hint hides, the field clears and input returns.
            assertFalse(test.inputEnabled);
            idle(test.animDuration + 100);
            assertEquals(String.valueOf(i + 2), test.indexView.getText().toString());
            assertEquals(View.INVISIBLE, test.hintView.getVisibility());
            assertEquals("", text(test));
            assertTrue(test.inputEnabled);
        }
        assertEquals(2, test.correctCount);
        // operatorHistory holds only the two wrong problems, and with ads off no interstitial is
        // loaded.
        assertEquals(2, test.operatorHistory.size());
        assertNull(test.interstitialHolder.state.ad);
    }

    @org.junit.Test
    public void answerThatIsNoNumberIsGradedWrong() {
        Test test = start(simple(1, 2, 0));
        type(test, "99999999999999999999");
        // Only 19 characters are taken. Nineteen nines is larger than Long.MAX_VALUE, and the
        // answer is graded wrong.
        assertEquals(19, text(test).length());
        test.actionButtons[1].performClick();
        assertEquals(test.iconRes, shadowOf(test.hintView.getBackground()).getCreatedFromResId());
        assertEquals(0, test.correctCount);
        assertEquals(1, test.operatorHistory.size());
    }

    @org.junit.Test
    public void problemsFollowAdvancedDigitsAndSpreadEvenlyOverOperations() {
        // Ten problems. Digit counts per operation: addition 3 and 2, subtraction a single 3,
        // multiplication 2 and 2, division 4 and 2.
        Test test = start(advanced(10, new int[][]{{3, 2}, {3}, {2, 2}, {4, 2}}, 0, 1, 2, 3));
        int[] counts = new int[4];
        for (int i = 0; i < 10; i++) {
            int op = "+-*/".indexOf(test.operatorChar);
            counts[op]++;
            int lengthA = Long.toString(test.operandA).length(), lengthB = Long.toString(test.operandB).length();
            if (op == 0) assertTrue(lengthA == 3 && lengthB == 2);
            // Subtraction's single entry bounds both operands at three digits.
            if (op == 1) assertTrue(lengthA <= 3 && lengthB <= 3);
            if (op == 2) assertTrue(lengthA == 2 && lengthB == 2);
            if (op == 3) assertTrue(lengthA == 4 && lengthB == 2 && test.operandA % test.operandB == 0);
            answer(test, true);
        }
        Arrays.sort(counts);
        // Ten problems spread over four operations give counts of 3,3,2,2.
        assertArrayEquals(new int[]{2, 2, 3, 3}, counts);
        assertTrue(test.finished);
    }

    @org.junit.Test
    public void hardwareKeysTypeDeleteAndSubmit() {
        Test test = start(simple(1, 2, 0));
        key(test, KeyEvent.KEYCODE_MINUS);
        assertEquals("-", text(test));
        key(test, KeyEvent.KEYCODE_9);
        // The 9 is typed and then the two deletes remove both characters.
        key(test, KeyEvent.KEYCODE_DEL);
        key(test, KeyEvent.KEYCODE_DEL);
        // KEYCODE_0 to KEYCODE_9 are consecutive, so digit d maps to KEYCODE_0 + d.
        for (char c : Long.toString(test.expectedAnswer).toCharArray()) key(test, KeyEvent.KEYCODE_0 + c - '0');
        assertEquals(Long.toString(test.expectedAnswer), text(test));
        // ENTER submits the answer like the submit button does.
        key(test, KeyEvent.KEYCODE_ENTER);
        assertEquals(1, test.correctCount);
    }

    @org.junit.Test
    public void finishingShowsResultsAndMergesTodayIntoTheStatsFile() throws Exception {
        Test test = start(simple(1, 2, 0));
        // Today's key, in yyyyMMdd form, taken from the test's start time, the same form as the
        // stats keys.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(test.startTime)));
        int old = RecordUtils.addDays(today, -40), recent = RecordUtils.addDays(today, -5);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                RuntimeEnvironment.getApplication().getString(R.string.keyStatsDirectoryName));
        dir.mkdirs();
        // Four records, each a key and four counts: a key with its day part set to 00, the day 40
        // days back, the day 5 days back, and today.
        int[] stored = {old / 100 * 100, 1, 1, 100, 100, old, 2, 0, 200, 0, recent, 4, 4, 400, 400, today, 1, 1, 1000, 1000};
        ByteBuffer bytes = ByteBuffer.allocate(stored.length * 4);
        bytes.asIntBuffer().put(stored);
        // ByteBuffer writes big-endian ints.
        Files.write(new File(dir, "+11").toPath(), bytes.array());

        // Moving sessionStartTime back 2 s makes the first problem appear to have been shown 2 s
        // ago; shown keeps that moment.
        long shown = test.sessionStartTime -= 2000;
        answer(test, true);
        // After the answer, sessionStartTime is when the next problem shows, animDuration after
        // the answer, so this gives the time logged for the answer.
        long correctMs = test.sessionStartTime - shown - test.animDuration;
        shown = test.sessionStartTime -= 3000;
        // Moving startTime back 125 s makes the whole test last at least 125 s.
        test.startTime -= 125_000;
        answer(test, false);
        long wrongMs = test.sessionStartTime - shown - test.animDuration;

        assertEquals(View.VISIBLE, test.resultLayout.getVisibility());
        assertEquals(View.GONE, test.gameLayout.getVisibility());
        assertEquals("2", test.answeredCountView.getText().toString());
        // correctPercentView shows answered out of problems (2 of 2 = 100%); accuracyPercentView
        // shows right out of answered (1 of 2 = 50%).
        assertEquals("100%", test.correctPercentView.getText().toString());
        assertEquals("50%", test.accuracyPercentView.getText().toString());
        long seconds = test.elapsedTime / 1000;
        assertTrue(seconds >= 125);
        // Minutes and seconds of elapsedTime; for example, 125 s shows 2 and 5.
        assertEquals(String.format(Locale.getDefault(), "%d %s  %d %s", seconds / 60, test.getString(R.string.minuteUnit),
                seconds % 60, test.getString(R.string.secondUnit)), test.timeView.getText().toString());

        IntBuffer written = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "+11").toPath())).asIntBuffer();
        int[] records = new int[written.remaining()];
        written.get(records);
        // The 40-day-old record 2,0,200,0 is folded into the record keyed with day 00 (1+2, 1+0,
        // 100+200, 100+0), while the 5-day-old record stays. Today's record gains one right and
        // one wrong answer in its second and third values, and their times in the fourth and
        // fifth.
        assertArrayEquals(new int[]{old / 100 * 100, 3, 1, 300, 100, recent, 4, 4, 400, 400,
                today, 2, 2, 1000 + (int) correctMs, 1000 + (int) wrongMs}, records);
    }

    @org.junit.Test
    public void retryReplaysOnlyTheWrongProblems() {
        // Addition and multiplication, three problems.
        Test test = start(simple(2, 3, 0, 2));
        answer(test, true);
        long[] first = answer(test, false);
        long[] second = answer(test, false);
        // After a wrong answer, hintButton stays visible on the results as the retry.
        assertEquals(View.VISIBLE, test.hintButton.getVisibility());

        test.hintButton.performClick();
        idle(0);
        // The retry asks only the two wrong problems, in their original order.
        assertEquals("2", test.problemCountView.getText().toString());
        assertArrayEquals(first, answer(test, true));
        assertArrayEquals(second, answer(test, true));
        assertEquals(View.VISIBLE, test.resultLayout.getVisibility());
        // With no wrong answers left, the retry button hides.
        assertEquals(View.GONE, test.hintButton.getVisibility());
    }

    @org.junit.Test
    public void backHidesKeypadAndPauseEndsTheTestEarly() {
        Test test = start(simple(1, 3, 0));
        answer(test, false);
        // Back during the game hides the keypad instead of leaving, and keys typed while it is
        // hidden are dropped.
        back(test);
        assertFalse(test.keypadVisible);
        assertEquals(View.GONE, test.slidePanel.getVisibility());
        key(test, KeyEvent.KEYCODE_5);
        assertEquals("", text(test));

        // Laying the root out 50 pixels shorter brings the keypad back.
        test.rootLayout.layout(0, 0, test.rootLayout.getWidth(), test.rootLayout.getHeight() - 50);
        idle(0);
        assertTrue(test.keypadVisible);
        back(test);
        // Pressing pauseButton also shows the keypad again.
        test.pauseButton.performClick();
        idle(0);
        assertTrue(test.keypadVisible);
        back(test);

        // resumeButton asks confirm_pause, and confirming ends the test early.
        test.resumeButton.performClick();
        confirm(test, R.string.confirm_pause);
        idle(1000);
        assertEquals(View.VISIBLE, test.resultLayout.getVisibility());
        assertEquals("1", test.answeredCountView.getText().toString());
        // One answered out of three problems shows 33%.
        assertEquals("33%", test.correctPercentView.getText().toString());
    }

    @org.junit.Test
    public void resultButtonsCloseRestartAndQuit() {
        Test test = finishedWithAWrongAnswer();
        back(test);
        // Back on the results asks confirm_exit; confirming finishes with result code 0.
        confirm(test, R.string.confirm_exit);
        assertTrue(test.isFinishing());
        assertEquals(0, shadowOf(test).getResultCode());

        test = finishedWithAWrongAnswer();
        // button2 asks the same question and finishes with result code 2.
        test.findViewById(R.id.button2).performClick();
        confirm(test, R.string.confirm_exit);
        assertTrue(test.isFinishing());
        assertEquals(2, shadowOf(test).getResultCode());

        test = finishedWithAWrongAnswer();
        // button3 asks confirm_quit.
        test.findViewById(R.id.button3).performClick();
        confirm(test, R.string.confirm_quit);
        assertTrue(test.isFinishing());
    }

    @org.junit.Test
    public void rotationKeepsTheRunningGameAndShowsFinishedResultsAgain() {
        // Only multiplication, two-digit by one-digit, three problems.
        Test test = start(advanced(3, new int[][]{{2, 1}}, 2));
        assertTrue(test.operandA >= 10 && test.operandA < 100 && test.operandB < 10);
        long[] wrong = answer(test, false);
        String problem = test.expressionView.getText().toString();
        // Moving startTime back 60 s shows whether recreate keeps it rather than resetting it.
        test.startTime -= 60_000;

        // Recreating keeps the problem, the index, the start time, the wrong list and the keypad.
        test = recreate();
        assertEquals(problem, test.expressionView.getText().toString());
        assertEquals("2", test.indexView.getText().toString());
        assertTrue(System.currentTimeMillis() - test.startTime >= 60_000);
        assertArrayEquals(wrong, new long[]{test.operandHistory.get(0)[0], test.operandHistory.get(0)[1]});
        assertTrue(test.keypadVisible);
        answer(test, true);
        answer(test, true);

        // After finishing, recreating shows the results again with their counts and the retry
        // button.
        test = recreate();
        assertEquals(View.GONE, test.startButton.getVisibility());
        assertEquals(View.VISIBLE, test.resultButtonsLayout.getVisibility());
        assertEquals("3", test.answeredCountView.getText().toString());
        assertEquals("2", test.correctView.getText().toString());
        assertEquals(View.VISIBLE, test.hintButton.getVisibility());
    }

    @org.junit.Test
    public void adsLoadAndShowThroughTheStandIns() {
        // Enabled before start so that the activity loads an ad while starting.
        Utils.adsEnabled = true;
        Test test = start(simple(1, 1, 0));
        InterstitialState interstitial = test.interstitialHolder.state;
        RewardedState rewarded = test.rewardedHolder.state;
        // Exactly one of the two ads is loaded at start.
        assertTrue((interstitial.ad == null) != (rewarded.ad == null));

        interstitial.ad = null;
        rewarded.ad = null;
        // drawing(true) makes the next maybeLoadAd pick the rewarded ad.
        test.random = drawing(true);
        test.maybeLoadAd();
        assertNotNull(rewarded.ad);
        // The wrong answer shows the rewarded ad and consumes it, with a toast naming 3.
        answer(test, false);
        assertNull(rewarded.ad);
        assertEquals(test.getString(R.string.dontPressBackDuring, 3), ShadowToast.getTextOfLatestToast());
        long shownAt = test.lastAdShownTime;
        // The time the ad was shown is saved in the activity's preferences under lastAdShown.
        assertEquals(shownAt, test.getPreferences(0).getLong("lastAdShown", 0));

        // Right after an ad, a draw for the interstitial loads nothing.
        test.random = drawing(false);
        test.maybeLoadAd();
        assertNull(interstitial.ad);
        // Once lastAdShownTime is moved 90 s back, the same draw loads the interstitial when the
        // retry starts.
        test.lastAdShownTime -= 90_000;
        test.random = drawing(false);
        test.hintButton.performClick();
        idle(0);
        assertNotNull(interstitial.ad);
        // The right answer shows and consumes the interstitial, and its time is updated and saved.
        answer(test, true);
        assertNull(interstitial.ad);
        assertTrue(test.lastAdShownTime >= shownAt);
        assertEquals(test.lastAdShownTime, test.getPreferences(0).getLong("lastAdShown", 0));
    }

    @org.junit.Test
    @Config(qualifiers = "de-rDE")
    public void appSettingsSetTransitionTimeAndDigitGrouping() {
        // AppSettings values in the pref_file_key file: a transition time of 1.5 and transition
        // mode 1.
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.pref_file_key), 0).edit()
                .putFloat(app.getString(R.string.pref_transTime), 1.5F).putInt(app.getString(R.string.pref_transMode), 1).commit();
        Test test = start(simple(4, 2, 0));
        // A stored 1.5 gives an animDuration of 750 ms.
        assertEquals(750, test.animDuration);
        type(test, "1234");
        // Even under the German locale, the digit grouping uses a comma.
        assertEquals("1,234", text(test));
        touch(test, MotionEvent.ACTION_DOWN);
        touch(test, MotionEvent.ACTION_UP);
        // Deleting drops the last digit and regroups the rest: 1,234 becomes 123.
        assertEquals("123", text(test));
        clear(test);
        answer(test, true);
        assertEquals(1, test.correctCount);
        // The fade-out uses the same 750 ms.
        assertEquals(750, test.fadeOutAnimation.getDuration());
    }

    private static Intent simple(int digits, int count, int... operations) {
        return new Intent(RuntimeEnvironment.getApplication(), Test.class).putExtra("isSimple", true)
                .putExtra("simpDigits", digits).putExtra("probNum", count).putExtra("chkI", operations);
    }

    private static Intent advanced(int count, int[][] digits, int... operations) {
        // putExtra overwrites isSimple with false; simpDigits stays 0, and advDigits gives the
        // digit counts for each operation.
        return simple(0, count, operations).putExtra("isSimple", false).putExtra("advDigits", digits);
    }

    private Test start(Intent intent) {
        // Idles before and after pressing start, so the first problem is on screen when a test
        // begins.
        controller = Robolectric.buildActivity(Test.class, intent).setup();
        Test test = controller.get();
        idle(0);
        test.startButton.performClick();
        idle(0);
        return test;
    }

    private Test recreate() {
        controller.recreate();
        idle(0);
        return controller.get();
    }

    private Test finishedWithAWrongAnswer() {
        // A single-problem test answered wrong, leaving the results and the retry on screen.
        Test test = start(simple(1, 1, 0));
        answer(test, false);
        return test;
    }

    /** Types the right answer or a wrong one through the keypad, submits it and waits past the fade; gives the problem's operands. */
    private static long[] answer(Test test, boolean right) {
        // The operands are read before submitting, since the next problem replaces them.
        long[] problem = {test.operandA, test.operandB};
        type(test, Long.toString(right ? test.expectedAnswer : test.expectedAnswer + 1));
        test.actionButtons[1].performClick();
        // Waits 1 s past the fade so that the next problem or the results are showing.
        idle(test.animDuration + 1000);
        return problem;
    }

    private static void type(Test test, String text) {
        // Only digits and '-' map to keypad buttons.
        for (char c : text.toCharArray()) (c == '-' ? test.actionButtons[2] : test.digitButtons[c - '0']).performClick();
    }

    /** Holds ← until the field is empty. */
    private static void clear(Test test) {
        idle(100);
        touch(test, MotionEvent.ACTION_DOWN);
        // Waits 3 s past the long-press timeout so repeated deletes run until the field is empty.
        idle(ViewConfiguration.getLongPressTimeout() + 3000);
        touch(test, MotionEvent.ACTION_UP);
        assertEquals("", text(test));
    }

    private static void touch(Test test, int action) {
        // Touches actionButtons[0], the delete key, at (1,1) with fixed zero times.
        test.actionButtons[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static void key(Test test, int code) {
        // Sends key-down only.
        test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void back(Test test) {
        test.getOnBackPressedDispatcher().onBackPressed();
        // Waits for the effects of back to settle.
        idle(1000);
    }

    private static void confirm(Test test, int message) {
        // Checks that the dialog shows the expected message, then presses its negative button,
        // which is the confirming action in these dialogs.
        assertEquals(test.getString(message), ((TextView) test.dialog.findViewById(android.R.id.message)).getText().toString());
        test.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static String text(Test test) {
        return test.answerInput.getText().toString();
    }

    /** A generator whose first draw out of eight picks the rewarded ad (4) or not. */
    private static Random drawing(boolean rewarded) {
        // Tries seeds from 0 upward until the first nextInt(8) is 4, or is not, as asked; a new
        // Random with that seed repeats the same first draw.
        long seed = 0;
        while ((new Random(seed).nextInt(8) == 4) != rewarded) seed++;
        return new Random(seed);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
