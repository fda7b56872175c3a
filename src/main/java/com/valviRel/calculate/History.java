/*
 * Shows practice statistics read from binary record files kept in a subdirectory of the app's
 * files directory, grouped by the operation sign that starts each three-character file name.
 * refreshData scans that directory, sorts the files into four per-operation groups, and sums
 * correct and wrong counts and times into per-operation arrays and overall totals. It then builds
 * and fills four cards. openSection switches from the overall summary to one operation's detail
 * view and builds its dropdowns and range counters once. drawChart then reads that operation's
 * files backward from today, merges the 20-byte records into a sorted point list, fills gaps and
 * draws a line chart on a bitmap. Shared state ties these steps together: selectedTab,
 * selectedIndexes (metric and range), rangeBounds, and transitionIdle, which blocks overlapping
 * panel switches; selections go to preferences on pause, and the view mode and tab go to the
 * instance state.
 */
package com.valviRel.calculate;

import tasks.IndexedRunnable;

import ads.BannerView;

import androidx.core.widget.CompoundButtonCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import app.calculate.ui.BackPressCallback;

import records.IntCursor;
import com.valviRel.calculate.view.MyScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import base.DialogParams;

import dialogs.DialogBuilder;

import input.ButtonTouchListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.calculate.ui.HistoryAnimRunnable;
import app.calculate.ui.HistoryClickListener;
import app.calculate.ui.HistoryCounterTouchListener;
import app.calculate.ui.HistoryItemClickListener;
import app.calculate.ui.HistoryLayoutListener;
import app.calculate.ui.HistorySliderTouchListener;
import app.calculate.ui.HistoryToggleClickListener;
import app.calculate.ui.NoOpTouchListener;

import model.DayRecord;

import records.RecordUtils;

import util.AnimationHelper;

import common.Utils;

import layout.ConstraintParams;

public class History extends AppCompatActivity {

   /**
    * String resource ids of the four operation titles, in sign order (+, -, ×, ÷) as refreshData
    * assigns indexes; used for the card badges and the detail title.
    */
   public static final int[] titleIds = {2131689501, 2131689782, 2131689693, 2131689557};
   /**
    * Indexed by selectedIndexes[1]: entries 0 and 1 are day counts, entries 2 to 4 are month
    * counts, and index 5 has no entry, for which drawChart uses a start date of 0, meaning no
    * lower bound.
    */
   public static final int[] rangeDays = {7, 30, 3, 6, 12};
   public long lastStepTime;
   /**
    * Four lists of record files, one per operation index, each kept in file-name order; rebuilt by
    * refreshData and read by drawChart for selectedTab.
    */
   public ArrayList fileGroups;
   public ImageView chartView;
   /**
    * Height of the plot area; the largest value is drawn this far above the baseline.
    */
   public int chartHeight;
   /**
    * Width of the plot area, divided into equal columns, one per chart point.
    */
   public int chartWidth;
   public int chartViewWidth;
   public LinearLayout chartLegend;
   public LinearLayout rangePanel;
   public LinearLayout listPanel;
   public TextView sumAverageView;
   public TextView sumPercentView;
   /**
    * Overall totals across all four operations, summed from the per-operation arrays at the end of
    * a recalculating refreshData.
    */
   public long sumCorrect;
   public long sumTotal;
   public long sumWrongTime;
   public long sumCorrectTime;
   public boolean scrolledToBottom = false;
   /**
    * Set once any sign-named file could be read, even if it held no whole record.
    */
   public boolean hasData = false;
   public boolean cardsBuilt = false;
   /**
    * Per-operation counterpart of hasData.
    */
   public final boolean[] cardHasData = new boolean[4];
   public boolean firstRunChecked = false;
   public TextView sumCountView;
   /**
    * Per-operation totals, where each totalByOp entry equals the correctByOp entry plus the
    * wrongByOp entry once refreshData has run.
    */
   public final long[] totalByOp = new long[4];
   /**
    * Per-operation sums indexed like titleIds; records with any negative field are left out of all
    * four sums.
    */
   public final long[] correctByOp = new long[4];
   public final long[] wrongByOp = new long[4];
   /**
    * Summed times, divided by 1000 wherever they are shown.
    */
   public final long[] correctTimeByOp = new long[4];
   public final long[] wrongTimeByOp = new long[4];
   public int chartViewHeight;
   /**
    * Inset in pixels (20dp) between the bitmap edges and the axes.
    */
   public float chartMargin;
   /**
    * Canvas over chartBitmap; every redraw in drawChart paints into it, so it has to exist before
    * drawChart runs a second time.
    */
   public Canvas chartCanvas;
   /**
    * DayRecord points of the current chart, kept in Collections.binarySearch order, which the
    * gap-filling and labelling steps treat as ascending date.
    */
   public ArrayList points;
   public Bitmap chartBitmap;
   public DisplayMetrics displayMetrics;
   /**
    * True while the all-operations summary is shown; saved under "isIn1".
    */
   public boolean summaryMode = true;
   public TextView titleView;
   public ConstraintLayout summaryPanel;
   public BannerView bannerView;
   public boolean firstRun;
   public ConstraintLayout chartPanel;
   public TextView chartValueView;
   public TextView sumTotalView;
   public float lastTouchX;
   public float lastTouchY;
   public int chartBackground;
   /**
    * False while a panel switch is in progress; openSection refuses to start while it is false.
    */
   public boolean transitionIdle = true;
   public Paint axisPaint;
   public Paint linePaint;
   /**
    * Operation index 0 to 3 of the open detail view.
    */
   public int selectedTab;
   public MyScrollView scrollView;
   public LinearLayout detailPanel;
   public int dropdownItemHeight;
   /**
    * Element 0 chooses the chart metric and element 1 chooses the time range, each 0 to 5 as a
    * position in its six-item menu.
    */
   public int[] selectedIndexes;
   /**
    * -1 means no chart point is selected; each redraw resets it.
    */
   public int selectedPoint;
   public int itemLayout;
   public SharedPreferences prefs;
   public boolean viewsInitialized = false;
   public final BackPressCallback backCallback = new BackPressCallback(this, 2);
   public AlertDialog dialog;
   public ConstraintLayout detailHeader;
   public ConstraintLayout cardLayouts[];
   public TextView tabViews[];
   public TextView toggleViews[];
   public TextView rangeViews[];
   public TextView chartLabelPrimary;
   public TextView chartLabelSecondary;
   public ListView[] dropdownLists;
   public boolean[] counterHeld;
   /**
    * Four slots, of which openSection loads only the first two from preferences.
    */
   public int[] savedIndexes;
   /**
    * Low and high digit bounds; drawChart keeps only files whose two digit characters both lie
    * within them.
    */
   public final int[] rangeBounds = new int[2];
   public int labelWidth;
   public int labelHeight;
   /**
    * Fill colour used to wipe the chart canvas before each redraw.
    */
   public int gridColor;
   /**
    * Theme-dependent text and accent colour chosen in onCreate and reused for the cards, paints
    * and tints.
    */
   public int accentColor;


   // Formats a yyyyMMdd integer as "yyyy/MM/dd".
   public static String formatDate(int dateNum) {
      // The number must have at least eight digits; a shorter one makes substring throw
      // StringIndexOutOfBoundsException.
      String s = String.valueOf(dateNum);
      return s.substring(0, 4) + "/" + s.substring(4, 6) + "/" + s.substring(6, 8);
   }


   // Creates layout params constrained to all four sides of the parent, placed at the given vertical bias.
   public static ConstraintParams makeConstraints(ConstraintLayout parent, float vBias) {
      ConstraintParams cs = new ConstraintParams();
      int id = parent.getId();
      cs.leftToLeft = id;
      cs.rightToRight = id;
      cs.topToTop = id;
      cs.bottomToBottom = id;
      // With all four sides tied to the parent, the bias alone sets the height: 0 is the top and 1
      // is the bottom. The cards use 0.05, 0.3, 0.55 and 0.8 to stack their four rows.
      cs.verticalBias = vBias;
      return cs;
   }


   // Sets a percentage string "ratio%" on view (part/total) and colors it via Test.ratioToColor.
   public static void setPercentText(TextView view, long part, long total) {
      // A zero total gives 0% instead of dividing by zero; the int cast truncates, so 3 of 8 gives
      // 0.375, shown as 37%.
      float ratio = total > 0 ? (float) part / total : 0f;
      view.setText(String.format(Locale.getDefault(), "%d%%", (int) (ratio * 100)));
      view.setTextColor(Test.ratioToColor(ratio));
   }


   // Toggles the label of toggleViews[idx] between its two strings to reflect dropdown state.
   public final void toggleLabel(int idx) {
      TextView v = toggleViews[idx];
      // Any text other than the first string becomes the first string, so the label flips back and
      // forth between exactly two values.
      v.setText(v.getText().toString().equals(getString(2131689774)) ? 2131689773 : 2131689774);
   }


   // On the first call sets up the chart views; afterwards clears the canvas and redraws the chart, reloading the records when type is -1 or positive.
   public final void drawChart(int type) {
      // The first call only finds the views, creates the paints and registers the posted runnable
      // and the layout listener; it draws nothing by itself.
      if (chartView == null) {
         ConstraintLayout chartContainer = findViewById(2131230986);
         chartContainer.setBackgroundResource(chartBackground);

         chartView = findViewById(2131230987);

         chartPanel = this.findViewById(2131231148);
         chartLegend = this.findViewById(2131231149);
         chartLabelPrimary = findViewById(2131231368);
         chartLabelPrimary.setTextColor(AnimationHelper.getColor(this, 2131034176));

         chartLabelSecondary = findViewById(2131231369);
         chartLabelSecondary.setTextColor(AnimationHelper.getColor(this, 2131034172));

         points = new ArrayList();

         axisPaint = new Paint();
         axisPaint.setColor(accentColor);
         axisPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, displayMetrics));
         axisPaint.setAntiAlias(true);

         linePaint = new Paint();
         linePaint.setColor(AnimationHelper.getColor(this, 2131034173));
         linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, displayMetrics));
         linePaint.setAntiAlias(true);

         Paint labelPaint = new Paint();
         labelPaint.setColor(Color.DKGRAY);
         labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, displayMetrics));

         chartMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, displayMetrics);
         // The type passed in travels with the posted runnable.
         chartView.post(new IndexedRunnable(type, 2, this));

         chartView.addOnLayoutChangeListener(new HistoryLayoutListener(this, 0));

      } else {

         // Each redraw starts with no selection: the value text is empty and the point panel is
         // hidden.
         chartValueView.setText("");
         chartPanel.setVisibility(View.GONE);
         selectedPoint = -1;

         // The axes are repainted after the wipe. The horizontal baseline starts half a stroke
         // left of the vertical axis so that the corner is closed.
         chartCanvas.drawColor(gridColor);
         chartCanvas.drawLine(chartMargin, chartMargin, chartMargin, chartHeight + chartMargin, axisPaint);
         chartCanvas.drawLine(chartMargin - axisPaint.getStrokeWidth() / 2f, chartHeight + chartMargin, chartWidth + chartMargin, chartHeight + chartMargin, axisPaint);

         // Only -1 or a positive type rereads the files; 0 or any other negative type replots the
         // existing points with the current metric.
         if (type == -1 || type > 0) {

            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Today as a yyyyMMdd int, so a plain numeric comparison follows calendar order.
            int today = Integer.parseInt(formatter.format(date));

            int rangeIdx = selectedIndexes[1];
            int startDate;
            // For day ranges the window includes today, so a 7-day range starts 6 days back. For
            // month ranges the day digits are zeroed after going back count-1 months, so a 3-month
            // range covers the current month plus the two before it, from their first day.
            if (rangeIdx < 2) {
               startDate = RecordUtils.addDays(today, -(rangeDays[rangeIdx] - 1));
            } else if (rangeIdx < 5) {
               startDate = RecordUtils.addMonths(today, -(rangeDays[rangeIdx] - 1)) / 100 * 100;
            } else {
               startDate = 0;
            }

            int rangeLow = rangeBounds[0];
            int rangeHigh = rangeBounds[1];

            points.clear();

            // Only the files of the open operation are read.
            for (File file : (ArrayList<File>) fileGroups.get(selectedTab)) {
               String fileName = file.getName();
               // Characters 1 and 2 of the name are read as digits and put in low-high order. With
               // bounds 1..9, a name whose digits are 3 and 7 is kept; after the bounds change to
               // 4..9 it is skipped because 3 is below 4.
               int dayLow = fileName.charAt(1) - '0';
               int dayHigh = fileName.charAt(2) - '0';

               if (dayLow >= dayHigh) {
                  int temp = dayLow;
                  dayLow = dayHigh;
                  dayHigh = temp;
               }

               if (rangeLow > dayLow || dayHigh > rangeHigh) {
                  continue;
               }

               // Unreadable files are skipped and add no points.
               byte[] bytes = RecordUtils.readFile(file);

               if (bytes == null) {
                  continue;
               }

               IntCursor reader = new IntCursor(bytes);

               // Only whole 20-byte records count; a trailing partial record is ignored.
               int endPos = reader.limit / 20 * 20;
               reader.limit = endPos;
               if (endPos < 0) {
                  endPos = 0;
               }
               reader.position = endPos;

               // Walks backward one record at a time, reading each record's leading date, until it
               // reaches the last record dated today or earlier, and leaves the position at that
               // record's start. The walk treats records as stored in ascending date order.
               // Starting at MAX_VALUE means an empty file, or one with only future dates, fails
               // the check below and adds nothing.
               int dateNum = Integer.MAX_VALUE;
               while (reader.position > 0) {
                  reader.skip(-20);
                  dateNum = reader.readInt();
                  reader.skip(-4);
                  if (dateNum <= today) {
                     break;
                  }
               }

               if (dateNum <= today) {
                  boolean done = false;
                  while (!done) {
                     // The record at the position is read forward, then the position is rewound to
                     // that record's start, so the position==0 test below can tell whether this
                     // was the file's first record.
                     DayRecord p = new DayRecord(reader);
                     reader.skip(-20);

                     // Day ranges move a day-00 date to day 01. Month ranges zero the day digits,
                     // so every record of a month gets the same key and the records merge into one
                     // point.
                     if (selectedIndexes[1] < 2) {
                        if (p.date % 100 == 0) {
                           p.date = p.date + 1;
                        }
                     } else {
                        p.date = p.date / 100 * 100;
                     }

                     // Reading runs backward, so once a record is older than the start date every
                     // earlier one is too, and the file is done.
                     if (p.date < startDate) {
                        done = true;
                     } else {

                        // A missing key is inserted at -(index+1) to keep the list sorted. An
                        // equal key is merged, so the same day from several files of this
                        // operation becomes one point.
                        int index = Collections.binarySearch(points, p);

                        if (index < 0) {
                           points.add(-(index + 1), p);
                        } else {
                           ((DayRecord) points.get(index)).merge(p);
                        }

                        if (reader.position == 0) {
                           done = true;
                        } else {
                           reader.skip(-20);
                        }
                     }
                  }
               }
            }


            // Gaps are filled only between existing points. Walking from the end, zero records are
            // inserted for each missing day or month. Inserting at j puts each new, earlier date
            // in front of the one inserted before it. For points on days d and d+3, days d+2 and
            // then d+1 go in. The chart therefore starts at the earliest record found, not at
            // startDate.
            if (selectedIndexes[1] < 2) {
               for (int j = points.size() - 1; j >= 1; --j) {
                  int expected = ((DayRecord) points.get(j)).date;

                  while (true) {
                     expected = RecordUtils.addDays(expected, -1);
                     if (expected <= ((DayRecord) points.get(j - 1)).date) {
                        break;
                     }

                     points.add(j, new DayRecord(expected, 0, 0, 0, 0));
                  }
               }
            } else {
               for (int j = points.size() - 1; j >= 1; --j) {
                  int expected = ((DayRecord) points.get(j)).date;

                  while (true) {
                     expected = RecordUtils.addMonths(expected, -1);
                     if (expected <= ((DayRecord) points.get(j - 1)).date) {
                        break;
                     }

                     points.add(j, new DayRecord(expected, 0, 0, 0, 0));
                  }
               }
            }
         }

         ArrayList values = new ArrayList();
         ArrayList labels = new ArrayList();

         if (!points.isEmpty()) {

            int maxIndex = 0;
            long maxVal = 0;

            for (DayRecord p : (ArrayList<DayRecord>) points) {
               long val = 0;
               float rawVal = 0;
               // A point with no attempts keeps the value 0 under every metric.
               long total = p.correct + p.wrong;

               if (total > 0 ) {
                  // Metric 0 is percent correct, 1 is percent wrong, 2 and 3 are average correct
                  // and average wrong time, 4 is the attempt count and 5 is average time over all
                  // attempts. For 3 correct and 1 wrong, metric 0 gives 75. The integer val is
                  // plotted; rawVal, divided by 1000, is used only for the time labels.
                  int mode = selectedIndexes[0];
                  if (mode == 0) {
                     val = (long) ((float) p.correct / total * 100f);
                  } else if (mode == 1) {
                     val = (long) ((float) p.wrong / total * 100f);
                  } else if (mode == 2) {
                     if (p.correct > 0) {
                        val = p.correctTime / p.correct;
                        rawVal = (float) p.correctTime / p.correct / 1000f;
                     }
                  } else if (mode == 3) {
                     if (p.wrong > 0) {
                        val = p.wrongTime / p.wrong;
                        rawVal = (float) p.wrongTime / p.wrong / 1000f;
                     }
                  } else if (mode == 4) {
                     val = total;
                  } else if (mode == 5) {
                     int combined = p.correctTime + p.wrongTime;
                     val = combined / total;
                     rawVal = (float) combined / total / 1000f;
                  }
               }

               // Strict > keeps the first of several equal maxima; that point's label is shown
               // when the chart first appears.
               if (val > maxVal) {
                  maxVal = val;
                  maxIndex = values.size();
               }

               values.add(val);

               String label;
               // Metrics 0 and 1 get a percent label, 4 a plain count, and the time metrics 2, 3
               // and 5 two decimals followed by a unit string.
               if (selectedIndexes[0] < 2) {
                  label = val + "%";
               } else if (selectedIndexes[0] == 4) {
                  label = String.valueOf(val);
               } else {
                  label = String.format(Locale.getDefault(), "%.2f %s", rawVal, getString(2131689763));
               }

               labels.add(label);
            }

            // A maximum above 100 is raised to the next multiple of 10 above it, so 137 becomes
            // 140 and 140 becomes 150. A maximum of 100 or less is kept, so the top point reaches
            // the full chartHeight.
            if (maxVal > 100) {
               maxVal = maxVal / 10 * 10 + 10;
            }

            // When every value is 0, the scale is 0 and all points sit on the baseline instead of
            // dividing by zero.
            float scaleY = maxVal == 0 ? 0f : 1f / maxVal;
            // Each point gets an equal column and sits at its centre. With chartWidth 600 and 4
            // points, stepX is 150 and x runs margin+75, +225, +375, +525.
            float stepX = (float) chartWidth / points.size();
            float startX = chartMargin + stepX / 2f;
            // Y is measured up from chartViewHeight - chartMargin, and the maximum value rises by
            // chartHeight.
            float prevY = chartViewHeight - chartMargin - (long) values.get(0) * chartHeight * scaleY;
            float prevX = startX;

            ArrayList xPositions = new ArrayList();
            ArrayList yPositions = new ArrayList();
            ArrayList dateLabels = new ArrayList();

            xPositions.add(prevX);
            yPositions.add(prevY);

            // Date labels are produced by stepping one day or month from the first point, which
            // matches the points only because gap filling made them consecutive. Month labels keep
            // the first seven characters, "yyyy/MM".
            int currentDate = ((DayRecord) points.get(0)).date;
            if (selectedIndexes[1] < 2) {
               dateLabels.add(formatDate(currentDate));
            } else {
               String formatted = formatDate(currentDate);
               dateLabels.add(formatted.substring(0, 7));
            }

            // Each segment joins the previous point to the next one.
            for (int i = 1; i < values.size(); ++i) {
               float nextX = prevX + stepX;
               float nextY = chartViewHeight - chartMargin - (long) values.get(i) * chartHeight * scaleY;
               chartCanvas.drawLine(prevX, prevY, nextX, nextY, linePaint);

               xPositions.add(nextX);
               yPositions.add(nextY);

               if (selectedIndexes[1] < 2) {
                  currentDate = RecordUtils.addDays(currentDate, 1);
                  dateLabels.add(formatDate(currentDate));
               } else {
                  currentDate = RecordUtils.addMonths(currentDate, 1);
                  String formatted = formatDate(currentDate);
                  dateLabels.add(formatted.substring(0, 7));
               }

               prevX = nextX;
               prevY = nextY;
            }

            // Dots are drawn after all the lines, so they sit on top of them.
            for (int i = 0; i < xPositions.size(); ++i) {
               chartCanvas.drawCircle((float) xPositions.get(i), (float) yPositions.get(i), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, displayMetrics), axisPaint);
            }

            chartValueView.setText((CharSequence) labels.get(maxIndex));
            selectedPoint = -1;
            labelWidth = 0;
            labelHeight = 0;

            // The listener receives the column geometry and the per-point value, date and label
            // lists of this redraw.
            chartView.setOnTouchListener(new HistorySliderTouchListener(this, startX, stepX, values, dateLabels, labels, xPositions, yPositions));

         } else {
            // With no points, the listener is replaced so that touches no longer act on the lists
            // of an earlier chart.
            chartView.setOnTouchListener(new NoOpTouchListener());
         }

         // Hands the freshly drawn bitmap to the view.
         chartView.setImageBitmap(chartBitmap);
      }
   }


   public final void hideDropdown(int index) {
      dropdownLists[index].setVisibility(View.GONE);
      toggleLabel(index);
   }


   /**
    * With recalculate false, the sums from the last recalculation are reused and only the views
    * are refreshed; updateViews controls whether the card figures are rewritten.
    */
   public final void refreshData(boolean recalculate, boolean updateViews) {
      long[] wrongTimeSums = wrongTimeByOp;
      long[] correctTimeSums = correctTimeByOp;
      long[] wrongSums = wrongByOp;
      long[] correctSums = correctByOp;
      long[] totalSums = totalByOp;

      // Every per-operation and overall sum is reset before the rescan, so nothing carries over
      // from an earlier call.
      if (recalculate) {
         for (int i = 0; i < 4; i++) {
            wrongTimeSums[i] = 0;
            correctTimeSums[i] = 0;
            wrongSums[i] = 0;
            correctSums[i] = 0;
            totalSums[i] = 0;
            cardHasData[i] = false;
         }
         sumWrongTime = 0;
         sumCorrectTime = 0;
         sumCorrect = 0;
         sumTotal = 0;

         // The four groups are created on first use and afterwards cleared in place.
         if (fileGroups == null) {
            fileGroups = new ArrayList();

            for (int i = 0; i < 4; i++) {
               fileGroups.add(new ArrayList());
            }
         } else {
            for (int i = 0; i < 4; i++) {
               ((ArrayList) fileGroups.get(i)).clear();
            }
         }

         // Sorted name lists kept parallel to the file groups, so binarySearch can compare Strings
         // and each file is inserted at the same position as its name.
         ArrayList fileNames = new ArrayList();

         for (int i = 0; i < 4; i++) {
            fileNames.add(new ArrayList());
         }

         hasData = false;
         File dir = new File(getFilesDir(), getString(2131689757));

         // listFiles returns null when the directory is missing or cannot be listed; every sum
         // then stays zero.
         File[] files = dir.listFiles();
         if (files != null) {
            for (File file : files) {
               if (!file.isDirectory()) {
                  String name = file.getName();
                  // Only three-character names starting with +, -, × or ÷ are used, mapped to
                  // operation indexes 0 to 3.
                  if (name.length() == 3) {
                     char c = name.charAt(0);
                     int idx = -1;
                     if (c == '+') idx = 0;
                     else if (c == '-') idx = 1;
                     else if (c == '\u00d7') idx = 2;
                     else if (c == '\u00f7') idx = 3;

                     if (idx != -1) {
                        ArrayList group = (ArrayList) fileGroups.get(idx);
                        ArrayList nameList = (ArrayList) fileNames.get(idx);
                        int pos = Collections.binarySearch(nameList, name);
                        if (pos < 0) {
                           pos = -(pos + 1);
                           group.add(pos, file);
                           nameList.add(pos, name);
                        }

                        byte[] bytes = RecordUtils.readFile(file);
                        if (bytes != null) {
                           IntCursor reader = new IntCursor(bytes);
                           // Only whole 20-byte records are summed; each record holds a leading
                           // date followed by the four values.
                           int end = reader.limit / 20 * 20;
                           reader.limit = end;

                           while (reader.position != end) {
                              // The date field is not used for the totals.
                              reader.skip(4);
                              int correct = reader.readInt();
                              int wrong = reader.readInt();
                              int correctTime = reader.readInt();
                              int wrongTime = reader.readInt();

                              // OR-ing the four ints gives a negative result exactly when any of
                              // them is negative, so such a record is dropped whole. For example,
                              // 5 correct with -1 wrong is skipped entirely.
                              if ((correct | wrong | correctTime | wrongTime) >= 0) {
                                 correctSums[idx] += correct;
                                 wrongSums[idx] += wrong;
                                 correctTimeSums[idx] += correctTime;
                                 wrongTimeSums[idx] += wrongTime;
                              }
                           }

                           hasData = true;
                           cardHasData[idx] = true;
                        }
                     }
                  }
               }
            }

            // Overall sums are built from the per-operation sums once every file has been read.
            for (int i = 0; i < 4; i++) {
               // The card total is the sum of the two counts, correctByOp and wrongByOp, per operation.
               totalSums[i] = correctSums[i] + wrongSums[i];
               sumTotal += totalSums[i];
               sumCorrect += correctSums[i];
               sumCorrectTime += correctTimeSums[i];
               sumWrongTime += wrongTimeSums[i];
            }
         }
      }

      // Only the summary shows overall figures; in the detail view openSection fills the same
      // views with per-operation figures.
      if (summaryMode) {
         sumCountView.setText(String.valueOf(sumCorrect));
         sumTotalView.setText(String.valueOf(sumTotal));
         setPercentText(sumPercentView, sumCorrect, sumTotal);
         setAverageText(sumAverageView, sumCorrectTime, sumWrongTime, sumTotal);
      }

      // The card contents are built only once; cardsBuilt is set at the end of every call.
      if (!cardsBuilt) {
         for (int i = 0; i < 4; i++) {
            // The updateViews branch reads positions 2, 4 and 6 from Utils.findTextViews. The
            // order in which these seven TextViews are added must stay as it is, or the count,
            // percent and average land in the wrong views.
            TextView badge = new TextView(new ContextThemeWrapper(this, 2131756144));
            badge.setLayoutParams(makeConstraints(cardLayouts[i], 0.05f));
            badge.setText(getString(titleIds[i]));
            badge.setTextColor(accentColor);
            cardLayouts[i].addView(badge);

            LinearLayout tallyRow = new LinearLayout(this);
            tallyRow.setLayoutParams(makeConstraints(cardLayouts[i], 0.3f));
            tallyRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView countLabel = new TextView(new ContextThemeWrapper(this, 2131756145));
            countLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            countLabel.setText(2131689725);
            countLabel.setTextColor(accentColor);
            tallyRow.addView(countLabel);

            TextView countNum = new TextView(new ContextThemeWrapper(this, 2131756145));
            countNum.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            countNum.setTextColor(accentColor);
            tallyRow.addView(countNum);
            cardLayouts[i].addView(tallyRow);

            LinearLayout percentRow = new LinearLayout(this);
            percentRow.setLayoutParams(makeConstraints(cardLayouts[i], 0.55f));
            percentRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView percentLabel = new TextView(new ContextThemeWrapper(this, 2131756145));
            percentLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            percentLabel.setText(getString(2131689499) + " :  ");
            percentLabel.setTextColor(accentColor);
            percentRow.addView(percentLabel);

            TextView percentVal = new TextView(new ContextThemeWrapper(this, 2131756145));
            percentVal.setShadowLayer(2f, 0f, 0f, accentColor);
            percentRow.addView(percentVal);
            cardLayouts[i].addView(percentRow);

            LinearLayout avgRow = new LinearLayout(this);
            avgRow.setLayoutParams(makeConstraints(cardLayouts[i], 0.8f));
            avgRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView avgLabel = new TextView(new ContextThemeWrapper(this, 2131756145));
            avgLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            avgLabel.setText(getString(2131689509) + "  ");
            avgLabel.setTextColor(accentColor);
            avgRow.addView(avgLabel);

            TextView avgVal = new TextView(new ContextThemeWrapper(this, 2131756145));
            avgVal.setTextColor(accentColor);
            avgRow.addView(avgVal);
            cardLayouts[i].addView(avgRow);
         }
      }

      if (updateViews) {
         for (int i = 0; i < 4; i++) {
            // Positions 2, 4 and 6 hold the count, percent and average values added when the cards
            // were built.
            ArrayList views = Utils.findTextViews(cardLayouts[i]);
            ((TextView) views.get(2)).setText(String.format(Locale.getDefault(), "  %d", totalSums[i]));
            setPercentText((TextView) views.get(4), correctSums[i], totalSums[i]);
            setAverageText((TextView) views.get(6), correctTimeSums[i], wrongTimeSums[i], totalSums[i]);
         }
      }

      cardsBuilt = true;
   }


   public final void setAverageText(TextView textView, long correctTime, long wrongTime, long total) {
      // Averages the combined time over all attempts; for times of 4000 and 2000 over 3 attempts
      // it shows 2.00, and a zero total shows 0.00.
      float avg = total > 0 ? ((correctTime + wrongTime) / 1000f / total) : 0;
      textView.setText(String.format(Locale.getDefault(), "%.2f", avg) + " " + getString(2131689763));
   }


   // Switches back to the summary view; when showSummary is set, the range and list panels fade out first and the switch happens when the animation ends.
   public final void setSummaryMode(boolean showSummary) {
      // Blocks openSection. The immediate branch below clears the flag itself; the animated branch
      // leaves it set here.
      transitionIdle = false;

      if (showSummary) {
         // Both panels fade with the same animation; only the list panel's animation carries the
         // runnable.
         Animation fadeOut1 = AnimationHelper.loadAnimation(this, 2130771981, null);
         rangePanel.startAnimation(fadeOut1);
         Animation fadeOut2 = AnimationHelper.loadAnimation(this, 2130771981, new HistoryAnimRunnable(this, 2));
         listPanel.startAnimation(fadeOut2);

      } else {

         // The shared summary views are refilled with the overall totals, replacing the
         // per-operation figures that openSection put there.
         listPanel.setVisibility(View.GONE);
         titleView.setVisibility(View.GONE);
         detailHeader.setVisibility(View.GONE);

         summaryPanel.setVisibility(View.VISIBLE);
         detailPanel.setVisibility(View.VISIBLE);

         sumCountView.setText(String.valueOf(sumCorrect));
         sumTotalView.setText(String.valueOf(sumTotal));

         setPercentText(sumPercentView, sumCorrect, sumTotal);
         setAverageText(sumAverageView, sumCorrectTime, sumWrongTime, sumTotal);

         summaryMode = true;
         transitionIdle = true;
      }
   }


   // Opens the detail view for the given operation index, animated or immediately; builds the detail controls on first use.
   public final void openSection(int type, boolean animate) {
      // Calls are ignored while a switch is running or when the index is outside 0 to 3;
      // openSection(4, false) does nothing.
      if (transitionIdle && type >= 0 && type < 4) {
         transitionIdle = false;
         selectedTab = type;

         // Preferences are loaded once. Each saved index outside 0 to 5 falls back to 0, since
         // both menus have six items.
         if (prefs == null) {
            prefs = getPreferences(Context.MODE_PRIVATE);
            savedIndexes = new int[4];

            for (int i = 0; i < 2; ++i) {
               savedIndexes[i] = prefs.getInt("itemIndex" + i, 0);

               if (savedIndexes[i] < 0 || savedIndexes[i] > 5) {
                  savedIndexes[i] = 0;
               }
            }
         }

         // Every opening resets the digit range to 1..9, matching the counter texts set below.
         rangeBounds[0] = 1;
         rangeBounds[1] = 9;

         // The detail controls are built only once; later calls reuse them.
         if (!viewsInitialized) {

            tabViews = new TextView[4];
            toggleViews = new TextView[2];
            dropdownLists = new ListView[2];

            selectedIndexes = new int[2];
            // Copies only the first two saved slots.
            System.arraycopy(savedIndexes, 0, selectedIndexes, 0, selectedIndexes.length);

            int[] tabViewIds = {2131231372, 2131231366};
            int[] toggleViewIds = {2131230889, 2131231020};
            int[] listViewIds = {2131231060, 2131231061};
            int[][] menuArrayIds = {{2131689499, 2131689560, 2131689777, 2131689778, 2131689736, 2131689776}, {2131689584, 2131689581, 2131689582, 2131689583, 2131689580, 2131689587}};

            String[][] menuItems = new String[2][];

            for (int i = 0; i < 2; ++i) {
               menuItems[i] = new String[menuArrayIds[i].length];

               for (int j = 0; j < menuItems[i].length; ++j) {
                  menuItems[i][j] = getString(menuArrayIds[i][j]);
               }
            }

            for (int i = 0; i < 2; ++i) {
               tabViews[i] = findViewById(tabViewIds[i]);
               // measure(0, 0) uses unspecified sizes, giving the natural width of the current
               // text; the tab is then made 4dp wider than that.
               tabViews[i].measure(0, 0);

               ViewGroup.LayoutParams params = tabViews[i].getLayoutParams();
               params.width = tabViews[i].getMeasuredWidth() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics);
               tabViews[i].invalidate();

               tabViews[i].setText(menuItems[i][savedIndexes[i]]);
               tabViews[i].setOnClickListener(new HistoryToggleClickListener(this, i, 1));
            }

            for (int i = 0; i < 2; ++i) {
               toggleViews[i] = findViewById(toggleViewIds[i]);
               dropdownLists[i] = findViewById(listViewIds[i]);

               ArrayAdapter adapter = new ArrayAdapter(this, itemLayout, menuItems[i]);
               dropdownLists[i].setAdapter(adapter);

               // One item is measured once and its height is used for both lists.
               if (dropdownItemHeight == 0) {

                  View item = adapter.getView(0, null, dropdownLists[i]);
                  item.measure(0, 0);
                  dropdownItemHeight = item.getMeasuredHeight();
               }

               ViewGroup.LayoutParams params = dropdownLists[i].getLayoutParams();
               // The list is made tall enough for every item without scrolling: items plus
               // dividers between them plus 2dp. With 48px items and 2px dividers, six items need
               // 6*48+5*2 = 298px plus 2dp.
               params.height = dropdownItemHeight * menuItems[i].length + dropdownLists[i].getDividerHeight() * (menuItems[i].length - 1) + Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, displayMetrics));

               // Brought to the front so the open list overlays the views below it; it starts
               // hidden.
               dropdownLists[i].bringToFront();
               dropdownLists[i].setVisibility(View.GONE);
               dropdownLists[i].setOnItemClickListener(new HistoryItemClickListener(this, i, menuItems));
               toggleViews[i].setOnClickListener(new HistoryToggleClickListener(this, i, 2));
            }

            LinearLayout[] counterLayouts = {findViewById(2131231058), findViewById(2131231059)};
            rangeViews = new TextView[2];
            rangeViews[0] = findViewById(2131231364);
            rangeViews[1] = findViewById(2131231374);

            counterHeld = new boolean[2];

            for (int i = 0; i < 2; ++i) {
               counterLayouts[i].setOnTouchListener(new HistoryCounterTouchListener(this, i));
            }

            scrollView.setOnTouchListener(new ButtonTouchListener(this, 1));
            viewsInitialized = true;
         }

         rangeViews[0].setText("1");
         rangeViews[1].setText("9");

         // The animated path fades the panels out and hands the rest to the runnable; the
         // immediate path below switches at once.
         if (animate) {
            Animation fadeOut1 = AnimationHelper.loadAnimation(this, 2130771981, null);
            rangePanel.startAnimation(fadeOut1);
            Animation fadeOut2 = AnimationHelper.loadAnimation(this, 2130771981, new HistoryAnimRunnable(this, 0));
            detailPanel.startAnimation(fadeOut2);

         } else {

            detailPanel.setVisibility(View.GONE);

            titleView.setText(titleIds[selectedTab]);

            // These summary views are shared with the overall summary, so here they show the
            // selected operation's figures.
            sumCountView.setText(String.valueOf(correctByOp[selectedTab]));
            sumTotalView.setText(String.valueOf(totalByOp[selectedTab]));

            setPercentText(sumPercentView, correctByOp[selectedTab], totalByOp[selectedTab]);
            setAverageText(sumAverageView, correctTimeByOp[selectedTab], wrongTimeByOp[selectedTab], totalByOp[selectedTab]);

            titleView.setVisibility(View.VISIBLE);
            detailHeader.setVisibility(View.VISIBLE);
            summaryPanel.setVisibility(View.GONE);
            listPanel.setVisibility(View.VISIBLE);

            // -1 makes drawChart reread the files for the newly selected operation.
            drawChart(-1);

            summaryMode = false;
            transitionIdle = true;
         }
      }
   }


   public final void showConfirmDialog(String message, boolean withCancelButton, View.OnClickListener listener) {
      // Any earlier dialog is dismissed, so at most one is open.
      if (dialog != null) {
         dialog.dismiss();
      }

      int buttonId;

      if (withCancelButton) {
         DialogBuilder builder = new DialogBuilder(this);
         DialogParams params = builder.params;
         params.cancelable = false;
         params.message = message;
         params.positiveText = getString(2131689524);
         params.negativeText = getString(2131689795);
         dialog = builder.create();
         dialog.show();
         // In both variants the listener lands on the button that shows string 2131689795.
         buttonId = DialogInterface.BUTTON_NEGATIVE;
      } else {
         DialogBuilder builder = new DialogBuilder(this);
         DialogParams params = builder.params;
         params.cancelable = false;
         params.message = message;
         params.positiveText = params.context.getText(2131689795);
         dialog = builder.create();
         dialog.show();
         // With a single button, the listener goes on the positive button.
         buttonId = DialogInterface.BUTTON_POSITIVE;
      }

      // getButton returns the button only after show has run, which is why the listener is
      // attached here; a listener set directly on the button takes the place of the dialog's own
      // click handling.
      dialog.getButton(buttonId).setOnClickListener(listener);
   }


   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout has to be set before any findViewById call below.
      setContentView(2131427357);

      // The back callback is tied to this activity's lifecycle.
      getOnBackPressedDispatcher().addCallback(this, backCallback);
      getWindow().setNavigationBarColor(Color.BLACK);

      displayMetrics = getResources().getDisplayMetrics();
      Button backButton = findViewById(2131230841);
      Button infoButton = findViewById(2131230998);
      scrollView = findViewById(2131231002);
      detailPanel = findViewById(2131231003);
      rangePanel = findViewById(2131231334);
      listPanel = findViewById(2131231004);
      summaryPanel = findViewById(2131231000);
      detailHeader = findViewById(2131231001);

      cardLayouts = new ConstraintLayout [4];
      int[] cardLayoutIds = {2131230791, 2131231279, 2131231127, 2131230913};

      // Each card gets a listener carrying its operation index.
      for (int i = 0; i < 4; ++i) {
         cardLayouts[i] = findViewById(cardLayoutIds[i]);
         cardLayouts[i].setOnClickListener(new HistoryToggleClickListener(this, i, 0));
      }

      titleView = findViewById(2131231373);
      sumCountView = findViewById(2131231357);
      sumTotalView = findViewById(2131231377);
      sumPercentView = findViewById(2131231347);
      sumAverageView = findViewById(2131231356);
      chartValueView = findViewById(2131231367);

      Button removeButton = findViewById(2131230843);
      Button clearButton = findViewById(2131230844);

      int bodyBackground, headerBackground, totalColor, cardResource;

      // The night setting picks the whole colour and drawable set, including the chart background
      // and the dropdown item layout.
      if (AnimationHelper.isNightMode(this, getSharedPreferences(getString(2131689553), Context.MODE_PRIVATE))) {
         headerBackground = AnimationHelper.getColor(this, 2131034163);
         bodyBackground = AnimationHelper.getColor(this, 2131034165);
         accentColor = AnimationHelper.getColor(this, 2131034175);
         totalColor = AnimationHelper.getColor(this, 2131034177);
         chartBackground = 2131165332;
         itemLayout = 2131427382;
         gridColor = AnimationHelper.getColor(this, 2131034167);
         cardResource = 2131165330;
      } else {
         headerBackground = AnimationHelper.getColor(this, 2131034164);
         bodyBackground = AnimationHelper.getColor(this, 2131034166);
         accentColor = AnimationHelper.getColor(this, 2131034176);
         totalColor = AnimationHelper.getColor(this, 2131034178);
         chartBackground = 2131165334;
         itemLayout = 2131427383;
         gridColor = AnimationHelper.getColor(this, 2131034169);
         cardResource = 2131165331;
      }

      ConstraintLayout bodyContainer = findViewById(2131230999);
      findViewById(2131230995).setBackgroundColor(headerBackground);
      bodyContainer.setBackgroundColor(bodyBackground);

      for (ConstraintLayout cardLayout : cardLayouts) {
         cardLayout.setBackgroundResource(cardResource);
      }

      // Every text view in the body takes the accent colour, and compound buttons take it as their
      // tint.
      for (TextView textView : (ArrayList<TextView>) Utils.findTextViews(bodyContainer)) {
         textView.setTextColor(accentColor);
      }

      for (CompoundButton button : (ArrayList<CompoundButton>) Utils.findCompoundButtons(bodyContainer)) {
         CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(accentColor));
      }

      ((ImageView) findViewById(2131230996)).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
      sumPercentView.setShadowLayer(3f, 0f, 0f, accentColor);
      sumTotalView.setTextColor(totalColor);
      backButton.setOnClickListener(new HistoryClickListener(this, 3));
      infoButton.setOnClickListener(new HistoryClickListener(this, 4));
      scrollView.addOnLayoutChangeListener(new HistoryLayoutListener(this, 1));

      // Runs after cardLayouts and accentColor are set, because building the cards uses both.
      refreshData(true, true);

      removeButton.setOnClickListener(new HistoryClickListener(this, 5));
      clearButton.setOnClickListener(new HistoryClickListener(this, 6));

      // The banner is created with the application context and loaded at a size computed from the
      // display metrics.
      bannerView = new BannerView(getApplicationContext());
      ((ViewGroup) findViewById(2131230997)).addView(bannerView);
      Utils.loadAd(bannerView, Utils.getAdSize(getApplicationContext(), displayMetrics));
   }


   @Override
   public final void onPause() {
      super.onPause();
      if (bannerView != null) {
         bannerView.pause();
      }
      // selectedIndexes and prefs are both first set in openSection, so before any section has
      // been opened there is nothing to save. Each index is written with its own asynchronous
      // apply.
      if (selectedIndexes != null) {
         for (int i = 0; i < 2; i++) {
            prefs.edit().putInt("itemIndex" + i, selectedIndexes[i]).apply();
         }
      }
   }


   @Override
   public final void onDestroy() {
      super.onDestroy();
      Utils.destroyAd(bannerView);
   }


   @Override
   public final void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // "isIn1" holds summaryMode; when the detail view was showing, the saved tab is reopened
      // without animation. transitionIdle starts true, so openSection accepts the call.
      if (!savedInstanceState.getBoolean("isIn1")) {
         openSection(savedInstanceState.getInt("signIndex"), false);
      }
   }


   @Override
   public final void onResume() {
      super.onResume();
      if (bannerView != null) {
         bannerView.resume();
      }
   }


   @Override
   public final void onSaveInstanceState(Bundle outState) {
      // The mode and tab are written before the superclass saves its own state.
      outState.putBoolean("isIn1", summaryMode);
      outState.putInt("signIndex", selectedTab);
      super.onSaveInstanceState(outState);
   }
}
