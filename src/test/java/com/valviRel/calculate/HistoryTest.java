/*
 * Robolectric tests for the History screen. Each test writes binary stats files into the app's
 * files directory and opens History the way the home menu starts it. It then uses the cards,
 * dropdowns, digit counters, chart and delete buttons and checks totals, card texts, chart points
 * and dialogs. Record dates are computed from today, so they land inside or outside a range
 * whatever day the tests run. Helpers idle the main looper after each action so posted work, such
 * as redrawing the chart after layout, has run before the asserts.
 */
package com.valviRel.calculate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import common.Utils;
import model.DayRecord;

/** The History screen on stats files written the way the Test screen writes them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Its files directory holds the stats and tests folders the screen reads and deletes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The last History opened; tests pause, stop or recreate it through this.
     */
    private ActivityController<History> controller;

    @Test
    public void summaryAddsAllFilesSkipsNegativeRecordsAndFillsTheCards() throws IOException {
        // The day(0) record with -1 correct is left out of every count.
        write("stats", "+11", new int[]{day(-1), 3, 1, 3000, 1000}, new int[]{day(0), -1, 9, 9000, 9000}, new int[]{day(0), 2, 2, 2000, 2000});
        write("stats", "×32", new int[]{day(0), 4, 0, 6000, 0});
        History h = open();

        // Worked: 3+2+4 = 9 correct of 12 answers is 75%, and 14000 ms over 12 answers is about
        // 1.17 sec.
        assertEquals("9 12 75% 1.17 sec", totals(h));
        // The + file feeds card 0: 5 of 8 correct (62.5 shown as 62%) and 8000 ms over 8 = 1.00
        // sec; the × file feeds card 2: 6000 ms over 4 = 1.50.
        assertEquals("[  8, 62%, 1.00 sec]", card(h, 0).toString());
        assertEquals("[  0, 0%, 0.00 sec]", card(h, 1).toString());
        assertEquals("[  4, 100%, 1.50 sec]", card(h, 2).toString());
    }

    @Test
    public void noFilesGivesZerosAndNoDeleteOffers() {
        History h = open();
        assertEquals("0 0 0% 0.00 sec", totals(h));
        for (int i = 0; i < 4; i++) {
            assertEquals("[  0, 0%, 0.00 sec]", card(h, i).toString());
        }
        // With no records, delete all opens no dialog at all.
        click(h, R.id.history_delete_all_button);
        assertNull(h.dialog);
        click(h, R.id.history_card_add);
        // Dismisses the first-time hint so the section opens.
        h.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(h, R.id.history_delete_section_button);
        // Deleting an empty section shows no confirm message.
        assertNull(dialogMessage(h));
    }

    @Test
    public void openingACardShowsItsDailyChartAndTheHintOnlyTheFirstTime() throws IOException {
        write("stats", "+11", new int[]{day(-10), 1, 0, 1000, 0}, new int[]{day(-4), 3, 1, 3000, 1000},
                new int[]{day(-1), 1, 1, 1000, 1000}, new int[]{day(0), 2, 0, 2000, 0}, new int[]{day(1), 0, 9, 0, 9000});
        // The - file belongs to another card and stays out of the add chart.
        write("stats", "-11", new int[]{day(0), 5, 5, 5000, 5000});
        History h = open();
        click(h, R.id.history_card_add);

        assertEquals(h.getString(R.string.confirm_hint), dialogMessage(h));
        h.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(h.summaryMode);
        assertEquals(View.VISIBLE, h.listPanel.getVisibility());
        assertEquals(View.GONE, h.summaryPanel.getVisibility());
        assertEquals(h.getString(R.string.op_add_title), h.titleView.getText().toString());
        // Last 7 days: the day 10 days back and the future day are left out, the two missing days are zeros.
        assertEquals("[" + day(-4) + " 3/1, " + day(-3) + " 0/0, " + day(-2) + " 0/0, " + day(-1) + " 1/1, " + day(0) + " 2/0]", points(h));
        // The value shown is the highest point: today's 2 of 2 gives 100%, above 3 of 4 and 1 of
        // 2.
        assertEquals("100%", h.chartValueView.getText().toString());
        assertEquals(h.chartView.getWidth(), h.chartBitmap.getWidth());

        // A new chart size makes a new bitmap of that size.
        h.chartView.getLayoutParams().height = 100;
        h.chartView.requestLayout();
        // Idling lets the relayout and the bitmap rebuild happen before the size check.
        idle();
        assertEquals(100, h.chartBitmap.getHeight());
        assertEquals(5, h.points.size());

        // Back returns to the summary; reopening the card, even in a new History, shows no hint,
        // so having shown it is remembered beyond this activity.
        h.getOnBackPressedDispatcher().onBackPressed();
        idle();
        click(h, R.id.history_card_add);
        assertNull(dialogMessage(h));
        click(open(), R.id.history_card_add);
        assertNull(dialogMessage(controller.get()));
    }

    @Test
    public void dropdownChoicesRedrawReloadAndAreStored() throws IOException {
        // Records two months apart, so monthly grouping fills the month between with zeros.
        write("stats", "+11", new int[]{month(-2), 6, 2, 8000, 2000}, new int[]{day(0), 1, 1, 1000, 1000});
        History h = open();
        click(h, R.id.history_card_add);

        h.toggleViews[1].performClick();
        assertEquals(View.VISIBLE, h.dropdownLists[1].getVisibility());
        assertEquals(h.getString(R.string.dropdown_open), h.toggleViews[1].getText().toString());
        // A touch elsewhere, on the scroll view, closes the open dropdown and resets its toggle
        // text.
        touch(h.scrollView, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, h.dropdownLists[1].getVisibility());
        assertEquals(h.getString(R.string.dropdown_closed), h.toggleViews[1].getText().toString());

        // Range position 2 groups by month into the day-00 buckets that month() builds.
        pick(h, 1, 2);
        assertEquals(h.getString(R.string.range_3_months), h.tabViews[1].getText().toString());
        String months = "[" + month(-2) + " 6/2, " + month(-1) + " 0/0, " + month(0) + " 1/1]";
        assertEquals(months, points(h));
        // The best month is 6 of 8, so 75%.
        assertEquals("75%", h.chartValueView.getText().toString());

        // A metric redraws the points held; a range reads the files again.
        new File(context.getFilesDir(), "stats/+11").delete();
        pick(h, 0, 4);
        assertEquals(months, points(h));
        // Metric 4 counts answers: the highest point has 6+2 = 8.
        assertEquals("8", h.chartValueView.getText().toString());
        pick(h, 1, 5);
        // With +11 deleted, range 5 finds no records.
        assertEquals("[]", points(h));

        controller.pause().stop();
        // Stopping stores each dropdown choice in the activity's preferences under itemIndex keys.
        assertEquals(4, h.getPreferences(0).getInt("itemIndex0", -1));
        History next = open();
        click(next, R.id.history_card_add);
        // A new History restores both choices, metric 4 and range 5.
        assertArrayEquals(new int[]{4, 5}, next.selectedIndexes);
        assertEquals(h.getString(R.string.metric_answers), next.tabViews[0].getText().toString());
        assertEquals(h.getString(R.string.range_all), next.tabViews[1].getText().toString());
    }

    @Test
    public void digitCountersStepWhileHeldKeepLowNotAboveHighAndFilterFiles() throws Exception {
        write("stats", "+12", new int[]{day(0), 1, 0, 1000, 0});
        write("stats", "+35", new int[]{day(0), 0, 1, 0, 1000});
        History h = open();
        click(h, R.id.history_card_add);
        // Both files count at first: 1/0 from +12 plus 0/1 from +35.
        assertEquals("[" + day(0) + " 1/1]", points(h));

        View high = h.findViewById(R.id.history_digit_high_counter);
        View low = h.findViewById(R.id.history_digit_low_counter);
        // Holding the lower part of the high counter steps down: three steps leave 6, so it
        // started at 9.
        hold(high, 0.75f, 3);
        assertEquals("6", h.rangeViews[1].getText().toString());
        touch(high, MotionEvent.ACTION_UP, 1, 1);
        // UP ends the hold; two taps then step 6 down to 4, and +35 drops out of the points.
        tap(high, 0.75f, 2);
        assertEquals("4", h.rangeViews[1].getText().toString());
        assertEquals("[" + day(0) + " 1/0]", points(h));
        touch(high, MotionEvent.ACTION_DOWN, 1, high.getHeight() * 0.75f);
        touch(high, MotionEvent.ACTION_CANCEL, 1, 1);

        tap(low, 0.25f, 4);
        // Four up taps on the low counter leave both at 5, and neither file gives points.
        assertEquals("5 5", h.rangeViews[0].getText() + " " + h.rangeViews[1].getText());
        assertEquals("[]", points(h));
    }

    @Test
    public void chartSliderShowsNearestPointAndHorizontalDragHoldsTheScroll() throws IOException {
        write("stats", "+11", new int[]{day(-2), 1, 1, 1000, 1000}, new int[]{day(0), 3, 1, 3000, 1000});
        History h = open();
        click(h, R.id.history_card_add);
        // Each point owns an equal slice of chartWidth; x0 is the centre of the first slice after
        // the left margin.
        float step = (float) h.chartWidth / h.points.size();
        float x0 = h.chartMargin + step / 2;

        // 0.3 of a step past the first centre is nearest point 0, day -2 with 1 of 2, so 50%.
        touch(h.chartView, MotionEvent.ACTION_DOWN, x0 + step * 0.3f, 100);
        assertEquals(View.VISIBLE, h.chartPanel.getVisibility());
        assertEquals(History.formatDate(day(-2)) + " 50%", h.chartLabelPrimary.getText() + " " + h.chartLabelSecondary.getText());
        // 1.8 steps lands nearest point 2, today with 3 of 4, so 75%.
        touch(h.chartView, MotionEvent.ACTION_MOVE, x0 + step * 1.8f, 105);
        assertEquals(History.formatDate(day(0)) + " 75%", h.chartLabelPrimary.getText() + " " + h.chartLabelSecondary.getText());
        // While the slider is dragged the scroll view refuses touches; after UP it takes them
        // again.
        assertFalse(h.scrollView.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5)));
        touch(h.chartView, MotionEvent.ACTION_UP, x0 + step * 1.8f, 105);
        assertTrue(h.scrollView.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5)));
    }

    @Test
    public void deletingASectionThenEverythingThroughTheConfirmDialogs() throws IOException {
        write("stats", "+11", new int[]{day(0), 1, 1, 1000, 1000});
        write("stats", "+22", new int[]{day(0), 2, 0, 2000, 0});
        write("stats", "×32", new int[]{day(0), 4, 0, 4000, 0});
        // Delete all empties this tests folder as well as stats.
        write("tests", "+11", new int[]{day(0), 1, 0, 1000, 0});
        History h = open();
        click(h, R.id.history_card_add);

        click(h, R.id.history_delete_section_button);
        assertEquals(h.getString(R.string.confirm_section_history, h.getString(R.string.op_add_title)), dialogMessage(h));
        // The negative button confirms here: it deletes every + file and keeps ×32.
        h.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[×32]", List.of(new File(context.getFilesDir(), "stats").list()).toString());
        assertEquals("0 0 0% 0.00 sec", totals(h));
        assertEquals("[]", points(h));

        click(h, R.id.history_overview_button);
        idle();
        // Only ×32 remains: 4 of 4 and 4000 ms over 4 = 1.00 sec.
        assertEquals("4 4 100% 1.00 sec", totals(h));
        click(h, R.id.history_delete_all_button);
        assertEquals(h.getString(R.string.confirm_all_history), dialogMessage(h));
        h.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both folders are emptied but still exist, since list() returns an empty array, not null.
        assertEquals(0, new File(context.getFilesDir(), "stats").list().length);
        assertEquals(0, new File(context.getFilesDir(), "tests").list().length);
        assertEquals("0 0 0% 0.00 sec", totals(h));
        assertEquals("[  0, 0%, 0.00 sec]", card(h, 2).toString());
    }

    @Test
    public void infoAndBackReturnToSummaryBackClosesAndRotationReopensTheSection() throws IOException {
        write("stats", "-11", new int[]{day(0), 1, 1, 1000, 1000});
        write("stats", "×11", new int[]{day(0), 3, 0, 3000, 0});
        History h = open();
        click(h, R.id.history_card_multiply);
        // A section shows only its own files: ×11 gives 3 of 3.
        assertEquals("3 3 100% 1.00 sec", totals(h));
        click(h, R.id.history_overview_button);
        idle();
        assertTrue(h.summaryMode);
        assertEquals(View.VISIBLE, h.detailPanel.getVisibility());
        assertEquals(View.GONE, h.listPanel.getVisibility());
        // The summary adds both files: 1+3 = 4 correct of 2+3 = 5 answers, 80%, and 5000 ms over 5
        // = 1.00 sec.
        assertEquals("4 5 80% 1.00 sec", totals(h));

        click(h, R.id.history_card_subtract);
        // Back from a section goes to the summary; only a second back finishes.
        h.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(h.summaryMode);
        h.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(h.isFinishing());

        click(open(), R.id.history_card_subtract);
        // Recreating inside the subtract section reopens it as tab 1 with its chart rebuilt.
        History turned = controller.recreate().get();
        idle();
        assertFalse(turned.summaryMode);
        assertEquals(1, turned.selectedTab);
        assertEquals(View.VISIBLE, turned.listPanel.getVisibility());
        // -11 alone: 1 of 2, 2000 ms over 2 = 1.00 sec.
        assertEquals("1 2 50% 1.00 sec", totals(turned));
        assertNotNull(turned.chartBitmap);
        click(turned, R.id.history_back_button);
        assertTrue(turned.isFinishing());
    }

    // The History screen as the home menu starts it.
    private History open() {
        // History is built from the intent MainActivity's menu item at index 1 starts, so it opens
        // with whatever that intent carries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context, MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        home.menuItems[1].performClick();
        controller = Robolectric.buildActivity(History.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    // Records of 5 big-endian ints: date, correct, wrong, correct ms, wrong ms.
    private void write(String folder, String name, int[]... records) throws IOException {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        // The file is overwritten, so all records for one file must be passed in one call.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)))) {
            for (int[] record : records) {
                for (int value : record) {
                    out.writeInt(value);
                }
            }
        }
    }

    private static int day(int offset) {
        // BASIC_ISO_DATE gives yyyyMMdd digits, so these ints sort in date order.
        return Integer.parseInt(LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    // This month's bucket (day 00) shifted by offset months.
    private static int month(int offset) {
        return Integer.parseInt(LocalDate.now().plusMonths(offset).format(DateTimeFormatter.ofPattern("yyyyMM"))) * 100;
    }

    private static void idle() {
        // Advancing a second of fake time also runs posts delayed within that second, not only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(History h, int id) {
        h.findViewById(id).performClick();
        idle();
    }

    // Opens dropdown list i and clicks its item at position.
    private static void pick(History h, int i, int position) {
        h.toggleViews[i].performClick();
        ListView list = h.dropdownLists[i];
        // performItemClick needs the row view, so one is built from the adapter for this position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    // Presses at height fraction y of the counter and holds it for further steps, one per 200 ms (wall clock).
    private static void hold(View counter, float y, int steps) throws InterruptedException {
        touch(counter, MotionEvent.ACTION_DOWN, 1, counter.getHeight() * y);
        // The DOWN makes the first step, so the loop adds steps - 1; each sleep passes 200 ms and
        // the MOVE after it lets the counter step again.
        for (int i = 1; i < steps; i++) {
            touch(counter, MotionEvent.ACTION_MOVE, 1, counter.getHeight() * y);
            Thread.sleep(210);
            touch(counter, MotionEvent.ACTION_MOVE, 1, counter.getHeight() * y);
        }
    }

    private static void tap(View counter, float y, int times) {
        for (int i = 0; i < times; i++) {
            touch(counter, MotionEvent.ACTION_DOWN, 1, counter.getHeight() * y);
            touch(counter, MotionEvent.ACTION_UP, 1, counter.getHeight() * y);
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both the current uptime, so each event looks new.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(event(action, x, y));
    }

    private static String totals(History h) {
        return h.sumCountView.getText() + " " + h.sumTotalView.getText() + " " + h.sumPercentView.getText() + " " + h.sumAverageView.getText();
    }

    // A card's count, percent and average.
    private static List<String> card(History h, int i) {
        // The 3rd, 5th and 7th TextViews found in the card are read as count, percent and average.
        ArrayList<TextView> views = Utils.findTextViews(h.cardLayouts[i]);
        return List.of(views.get(2).getText().toString(), views.get(4).getText().toString(), views.get(6).getText().toString());
    }

    private static String points(History h) {
        List<String> out = new ArrayList<>();
        for (Object o : h.points) {
            DayRecord p = (DayRecord) o;
            out.add(p.date + " " + p.correct + "/" + p.wrong);
        }
        return out.toString();
    }

    private static String dialogMessage(History h) {
        // Null covers both no dialog ever made and a dialog already closed.
        if (h.dialog == null || !h.dialog.isShowing()) {
            return null;
        }
        return ((TextView) h.dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
