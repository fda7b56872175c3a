/*
 * Runs a timed arithmetic quiz activity. onCreate reads settings from the intent and preferences,
 * themes the views, wires the buttons and posts the keypad build. startProblems splits problemNum
 * across the chosen operators. nextProblem picks an operator and generates operands, and
 * showProblem renders the expression and computes expectedAnswer. recordResult accumulates per-key
 * counts and times in parallel lists, which finishGame merges into per-key binary stat files by
 * date before clearing them. Game state survives recreation through onSaveInstanceState and
 * onRestoreInstanceState, and time spent paused is added back to the start timestamps in onResume.
 */
package com.valviRel.calculate;

import callbacks.AnimationStartAction;

import dialogs.DialogBuilder;


import androidx.core.widget.CompoundButtonCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import app.calculate.ui.BackPressCallback;

import records.IntCursor;
import rewardedad.RewardedAd;

import interstitial.InterstitialHolder;

import base.DialogParams;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.calculate.ui.DelayedStateAction;
import app.calculate.ui.KeypadBuilder;
import app.calculate.ui.TestClickListener;

import rewarded.RewardedHolder;

import adstate.InterstitialState;
import adstate.RewardedState;

import util.AnimationHelper;

import common.Utils;

import adrequest.AdRequest;
import actions.CallbackAction;
import listeners.LayoutChangeListener;
import interstitialad.InterstitialAd;
import model.DayRecord;
import records.RecordUtils;
import keys.KeyUtil;
import intents.ParcelCompat;

// 계산 문제 풀이 화면
public class Test extends AppCompatActivity
{
    /**
     * Registered with the back-press dispatcher in onCreate, tied to this activity's lifecycle.
     */
    public final BackPressCallback backCallback = new BackPressCallback(this, 4);

    public Button startButton, hintButton, pauseButton, resumeButton;
    public TextView indexView, problemCountView, answeredCountView, totalView, correctView, progressView,
            correctPercentView, accuracyPercentView, expressionView, timeView, hintView;
    public ConstraintLayout gameLayout, rootLayout, questionLayout;
    public ScrollView resultScroll;
    public LinearLayout slidePanel, footerLayout, resultLayout, resultButtonsLayout;
    public EditText answerInput;
    public SharedPreferences sp;
    public Toast toast;
    public Animation fadeOutAnimation;
    public AlertDialog dialog;

    /**
     * currentIndex is the 1-based number of the problem on screen, raised just before it is shown.
     * historyIndex is the next write slot in the history lists. operatorIndex indexes
     * remainingProblems, operatorSymbols and advancedDigits alike.
     */
    public int problemNum, correctCount, currentIndex, historyIndex, iconRes, operatorIndex, iconResPurple;
    /**
     * Millisecond wall-clock stamps. recordResult times an answer as now minus sessionStartTime
     * minus animDuration, and onResume shifts both startTime and sessionStartTime by the time
     * spent paused.
     */
    public long startTime, pausedTime, elapsedTime, sessionStartTime, operandA, operandB, lastAdShownTime;
    /**
     * operatorHistory and operandHistory are parallel: index i in one pairs with index i in the
     * other, so every write, truncation and save touches both.
     */
    public ArrayList<Character> operatorHistory;
    public ArrayList<Long[]> operandHistory;
    public boolean isSimple, finished = false, resumedFromPause = false, wrongPhase = false, keypadInput, started = false;
    public long animDuration;
    public Random random;
    public InterstitialHolder interstitialHolder;
    public RewardedHolder rewardedHolder;
    public char[] operatorSymbols;
    public char operatorChar;
    public int[] remainingProblems;
    public int[] checkedIndices;
    public int simpleDigits;
    /**
     * Per checked operator, either one digit count shared by both operands (length 1) or a pair of
     * digit counts for the first and second operand.
     */
    public int[][] advancedDigits;
    public TextView[] digitButtons, actionButtons;
    /**
     * Order matters: checkedIndices values are positions in this array.
     */
    public static final char[] OPERATORS = {'+', '-', '*', '/'};
    /**
     * Each pair divides evenly (for example 8 and 4), giving one-digit divisions with a quotient
     * above 1.
     */
    public static final int[][] DIGIT_PAIRS =
            {{4,2}, {6,2}, {6,3}, {8,2}, {8,4}, {9,3}};

    public boolean inputEnabled = true;

    public boolean keypadVisible = false;
    public boolean animating = false;

    /**
     * Five parallel lists kept sorted by key. recordResult inserts into all five at the same
     * index, finishGame reads them by that shared index, and all five are cleared together.
     */
    public final ArrayList<String> keyList = new ArrayList<>();
    public final ArrayList<Integer> correctStats = new ArrayList<>();
    public final ArrayList<Integer> wrongStats = new ArrayList<>();
    public final ArrayList<Integer> correctTimes = new ArrayList<>();
    public final ArrayList<Integer> wrongTimes = new ArrayList<>();
    /**
     * Taken from AppSettings.delimiters. A null value turns off digit grouping in formatNumber and
     * onBackspace.
     */
    public String numberSeparator;
    public long expectedAnswer;
    /**
     * One slot per entry in OPERATORS. nextProblem fills it with the operators that still have
     * problems left.
     */
    public final int[] candidateIndices = new int[4];

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test); // 메인 화면 설정

        getOnBackPressedDispatcher().addCallback(this, backCallback);

        getWindow().setNavigationBarColor(Color.BLACK);

        // Activity-private preferences, used only for the "lastAdShown" timestamp that finishGame
        // writes.
        sp = getPreferences(Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        long storedAdTimestamp = sp.getLong("lastAdShown", 0L);
        // A negative or future stored time is treated as never shown. With 0, the cooldown
        // difference equals the current time, far past 90,000 ms, so ads are allowed.
        if (storedAdTimestamp < 0L || storedAdTimestamp > currentTimeMillis) storedAdTimestamp = 0L;
        lastAdShownTime = storedAdTimestamp;

        SharedPreferences appSP = getSharedPreferences(getString(R.string.prefsName), MODE_PRIVATE);

        float speedMultiplier = appSP.getFloat(getString(R.string.speedKey), 1.0F);
        // Speeds outside 0.2 to 2.0 fall back to 1.0. For example, 1.5 gives an animDuration of
        // 750 ms.
        if (!(0.2F <= speedMultiplier && speedMultiplier <= 2.0F)) speedMultiplier = 1.0F;
        animDuration = (long) (speedMultiplier * 500.0F);

        int separatorIndex = appSP.getInt(getString(R.string.separatorKey), 0);
        // Only indices 0 and 1 are accepted. Anything else uses index 0.
        if (separatorIndex < 0 || separatorIndex > 1) separatorIndex = 0;
        numberSeparator = AppSettings.delimiters[separatorIndex];

        Intent intent = getIntent();

        // Assignment inside the condition stores the flag and branches on it. A missing extra
        // means simple mode.
        if (isSimple = intent.getBooleanExtra("isSimple", true))
        {
            simpleDigits = intent.getIntExtra("simpDigits", 0);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                advancedDigits = ParcelCompat.readSerializable(intent);
            else
            {
                // On older platforms the extra can arrive either as int[][] or as an Object[] of
                // int[] rows. The catch rebuilds the 2D array row by row in the second case.
                Object extra = intent.getSerializableExtra("advDigits");
                try
                {
                    advancedDigits = (int[][]) extra;
                }
                catch(ClassCastException ccEx)
                {
                    Object[] arr = (Object[]) extra;
                    advancedDigits = new int[arr.length][];
                    for(int i = 0; i < advancedDigits.length; i++) advancedDigits[i] = (int[]) arr[i];
                }
            }
        }

        // A missing extra yields 0, which makes startProblems throw when the game starts.
        problemNum = intent.getIntExtra("probNum", 0);
        checkedIndices = getIntent().getIntArrayExtra("chkI");

        // region 뷰 초기화
        gameLayout = findViewById(R.id.gameLayout);
        indexView = findViewById(R.id.indexTextView);
        problemCountView = findViewById(R.id.problemCountTextView);
        expressionView = findViewById(R.id.mainTextView);
        hintView = findViewById(R.id.hintTextView);
        questionLayout = findViewById(R.id.questionLayout);
        rootLayout = findViewById(R.id.root);
        answerInput = findViewById(R.id.editText);
        pauseButton = findViewById(R.id.pauseButton);
        resumeButton = findViewById(R.id.resumeButton);
        startButton = findViewById(R.id.startButton);
        slidePanel = findViewById(R.id.slidePanel);
        footerLayout = findViewById(R.id.footerLayout);
        resultScroll = findViewById(R.id.resultScrollView);
        resultLayout = findViewById(R.id.resultLayout);
        answeredCountView = findViewById(R.id.answeredCountTextView);
        totalView = findViewById(R.id.totalTextView);
        correctPercentView = findViewById(R.id.correctPercentTextView);
        correctView = findViewById(R.id.correctTextView);
        progressView = findViewById(R.id.progressTextView);
        accuracyPercentView = findViewById(R.id.accuracyPercentTextView);
        timeView = findViewById(R.id.timeTextView);
        resultButtonsLayout = findViewById(R.id.resultButtonsLayout);
        Button closeButton = findViewById(R.id.button1);
        Button restartButton = findViewById(R.id.button2);
        hintButton = findViewById(R.id.hintButton);
        Button addProblemButton = findViewById(R.id.button3);
        // endregion

        int backgroundColor, slideColor, textColor, accentColor;

        // Picks the dark or light palette and arrow icons once. The rest of onCreate applies these
        // colours.
        if (AnimationHelper.isNightMode(this, appSP))
        {
            backgroundColor = AnimationHelper.getColor(this, R.color.gameBackgroundColorDark);
            slideColor = AnimationHelper.getColor(this, R.color.gameSlideColorDark);
            textColor = AnimationHelper.getColor(this, R.color.gameTextColorDark);
            accentColor = AnimationHelper.getColor(this, R.color.gameAccentColorDark);
            iconRes = R.drawable.arrow_up_dark;
            iconResPurple = R.drawable.arrow_up_dark_purple;
        }
        else
        {
            backgroundColor = AnimationHelper.getColor(this, R.color.gameBackgroundColorLight);
            slideColor = AnimationHelper.getColor(this, R.color.gameSlideColorLight);
            textColor = AnimationHelper.getColor(this, R.color.gameTextColorLight);
            accentColor = AnimationHelper.getColor(this, R.color.gameAccentColorLight);
            iconRes = R.drawable.arrow_up_light;
            iconResPurple = R.drawable.arrow_up_light_purple;
        }

        ConstraintLayout innerLayout = findViewById(R.id.innerLayout);
        findViewById(R.id.outerLayout).setBackgroundColor(backgroundColor);
        innerLayout.setBackgroundColor(slideColor);

        // Every TextView and CompoundButton found inside the slide layout is recoloured, including
        // the check tints.
        ArrayList<TextView> slideTextViews = Utils.findTextViews(innerLayout);

        for (TextView textView : slideTextViews) textView.setTextColor(textColor);

        ArrayList<CompoundButton> slideCompoundButtons = Utils.findCompoundButtons(innerLayout);

        for (CompoundButton cb : slideCompoundButtons)
            CompoundButtonCompat.setButtonTintList(cb, ColorStateList.valueOf(textColor));

        ((ImageView)findViewById(R.id.handleImageView)).setColorFilter(textColor,
                PorterDuff.Mode.SRC_ATOP);

        totalView.setTextColor(accentColor);
        progressView.setTextColor(accentColor);

        // 퍼센트 표시에 쉐도우 효과 적용
        correctPercentView.setShadowLayer(3, 0, 0, textColor);
        accuracyPercentView.setShadowLayer(3, 0, 0, textColor);

        // Only the start button area is visible at first. startProblems shows the game layout, and
        // showResults shows the result views.
        gameLayout.setVisibility(View.GONE); // 게임 레이아웃 숨김

        resultScroll.setVisibility(View.GONE); // 결과 화면 똑같이
        resultLayout.setVisibility(View.GONE); // 결과 화면 똑같이
        resultButtonsLayout.setVisibility(View.GONE);

        random = new Random(); // 난수 생성기 준비

        // The holders start with no loaded ad, so the first maybeLoadAd call is not skipped by its
        // "already loaded" check.
        interstitialHolder = new InterstitialHolder();
        InterstitialState interstitialState = new InterstitialState();
        interstitialState.ad = null;
        interstitialHolder.state = interstitialState;
        rewardedHolder = new RewardedHolder(new CallbackAction(this, 3));
        maybeLoadAd();

        // Each button gets a TestClickListener built with this activity and its own integer code.
        startButton.setOnClickListener(new TestClickListener(this, 9));

        pauseButton.setOnClickListener(new TestClickListener(this, 10));

        resumeButton.setOnClickListener(new TestClickListener(this, 11));

        closeButton.setOnClickListener(new TestClickListener(this, 12));

        restartButton.setOnClickListener(new TestClickListener(this, 0));
        hintButton.setOnClickListener(new TestClickListener(this, 1));
        addProblemButton.setOnClickListener(new TestClickListener(this, 2));

        rootLayout.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));

        ConstraintLayout keypadLayout;

        // The keypad is built into the same innerLayout view that was themed above.
        keypadLayout = findViewById(R.id.innerLayout);

        // A throwaway TextView at 30sp measures the widest expected expression and the widest
        // expected answer text. Both widths go to KeypadBuilder.
        TextView tempTextView = new TextView(this);
        tempTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tempTextView.setTextSize(30F);
        tempTextView.setText("000,000,000 \u00d7 000,000,000");
        tempTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 계산식 TextView의 최소 너비
        final int minWidth1 = tempTextView.getMeasuredWidth();

        tempTextView.setTextSize(30F);
        tempTextView.setText("= 0,000,000,000,000,000,000");
        tempTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 결과 TextView의 최소 너비
        final int minWidth2 = tempTextView.getMeasuredWidth();

        // Posting runs the keypad build later on the UI thread, after onCreate has returned and
        // the layout exists.
        keypadLayout.post(new KeypadBuilder(this, keypadLayout, minWidth1, minWidth2));
    }

    /**
     * Maps a 0 to 1 ratio from red through yellow to green. At 0 it gives (230,0,0), at 0.5
     * (230,230,0), at 0.75 r drops to 230-115=115, and at 1 it gives (0,230,0).
     */
    public static int ratioToColor(float ratio)
    {
        int r, g;
        float tm = ratio * 2;

        if (ratio > 0.5F)
        { r = 230 - (int)((tm - 1) * 230); g = 230; }
        else { r = 230; g = 230 - (int)((1 - tm) * 230); }

        return Color.rgb(r, g, 0);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        rewardedHolder.rewardAction = null;
    }

    // 화면 회전 등으로 액티비티가 재생성될 때
    // 게임 상태를 Bundle에 저장
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Before the game starts only the "stc" flag is saved. A finished game keeps just its
        // duration, while a running game keeps the current operands, operator and all three
        // timestamps.
        outState.putBoolean("stc", started);
        if (started)
        {
            outState.putBoolean("tf", finished);
            if (finished)
                outState.putLong("dur", elapsedTime);
            else
            {
                outState.putLong("n1", operandA);
                outState.putLong("n2", operandB);
                outState.putChar("signChar", operatorChar);
                outState.putLong("st", startTime);
                outState.putLong("enterCT", sessionStartTime);
                outState.putLong("pausedT", pausedTime);
            }
            outState.putBoolean("iswp", wrongPhase);
            outState.putInt("corPN", correctCount);
            outState.putInt("curPN", currentIndex);
            outState.putInt("totPN", problemNum);
            outState.putInt("cwpi", historyIndex);
            // The Character list is copied into a char array, because Bundle stores char arrays,
            // not lists.
            int opmSize = operatorHistory.size();
            char[] ops = new char[opmSize];
            for (int i = 0; i < opmSize; i++) ops[i] = operatorHistory.get(i);
            outState.putCharArray("wps", ops);
            outState.putIntArray("pnps", remainingProblems);
            // Each operand pair gets its own long array under an indexed key. Restore reads keys
            // "wpn" + i and stops at the first index that is missing.
            for (int i = 0; i < operandHistory.size(); i++)
            {
                Long[] opnArr = operandHistory.get(i);
                outState.putLongArray(KeyUtil.indexedKey("wpn", i), new long[]{opnArr[0], opnArr[1]});
            }
        }

        super.onSaveInstanceState(outState);
    }

    // 키보드 입력 처리
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        // Hardware keys are only intercepted on key-down while the keypad is visible. Every other
        // event goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keypadVisible)
        {
            int keyCode = event.getKeyCode();

            // 0~9 숫자
            if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9)
            {
                // Digit keys map to their button by offset, so KEYCODE_7 clicks digitButtons[7].
                digitButtons[keyCode - KeyEvent.KEYCODE_0].performClick();
                return true;
            }

            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DEL ->
                {
                    // onBackspace ignores calls unless keypadInput is set. The flag is raised only
                    // around this single call.
                    keypadInput = true;
                    onBackspace(false);
                    keypadInput = false;
                    return true;
                }
                // Enter and minus are routed to the action buttons at slots 1 and 2, and slot 0 is
                // used by onBackspace for its repeat posting.
                case KeyEvent.KEYCODE_ENTER -> { actionButtons[1].performClick(); return true; }
                case KeyEvent.KEYCODE_MINUS -> { actionButtons[2].performClick(); return true; }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Only a game in progress records the pause moment. onResume uses it to exclude background
        // time.
        if (started && !finished) pausedTime = System.currentTimeMillis();
    }

    @Override
    public final void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        // The started flag is assigned and tested at once. If it was not saved as true, no game
        // state is restored.
        if (started = inState.getBoolean("stc", false))
        {
            remainingProblems = inState.getIntArray("pnps");
            wrongPhase = inState.getBoolean("iswp");
            correctCount = inState.getInt("corPN");
            currentIndex = inState.getInt("curPN");
            problemNum = inState.getInt("totPN");
            char[] ops = inState.getCharArray("wps");

            operatorHistory = new ArrayList<>();
            for (char c : ops) operatorHistory.add(Character.valueOf(c));
            operandHistory = new ArrayList<>();
            // At most problemNum operand pairs are read, stopping early at the first missing key.
            for (int i = 0; i < problemNum; i++)
            {
                long[] opns = inState.getLongArray("wpn" + i);
                if (opns == null) break;
                operandHistory.add(new Long[]{ opns[0], opns[1] });
            }

            // A finished game skips the quiz and rebuilds the result screen without animation.
            if (finished = inState.getBoolean("tf", false))
            {
                startButton.setVisibility(View.GONE);
                elapsedTime = inState.getLong("dur");
                showResults(false);
            }
            else
            {
                operandA = inState.getLong("n1");
                operandB = inState.getLong("n2");
                operatorChar = inState.getChar("signChar");

                // Must run before the timestamps and historyIndex are reloaded. With started
                // already true, it shows the restored operands instead of generating new ones. It
                // also keeps the restored remainingProblems, because operatorHistory is no longer
                // null. It then resets historyIndex and both timestamps to now, which the next
                // lines overwrite.
                startProblems();

                historyIndex = inState.getInt("cwpi");
                startTime = inState.getLong("st");
                sessionStartTime = inState.getLong("enterCT");
                pausedTime = inState.getLong("pausedT");
            }
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // onRestoreInstanceState runs before onResume, so a restored pausedTime is applied here
        // too. For example, a pause at 10,000 ms and a resume at 13,000 ms move both start stamps
        // forward by 3,000.
        if (pausedTime > 0L)
        {
            long dur = System.currentTimeMillis() - pausedTime;
            startTime += dur;
            sessionStartTime += dur;
            // Cleared so that a later resume without a new pause does not shift the stamps a
            // second time.
            pausedTime = 0;
        }
        // currentIndex is non-zero only after nextProblem has run, so the keypad panel comes back
        // only for a game in progress.
        if (!finished && currentIndex > 0) showPanel();
    }

    // 입력값의 마지막 글자 지우기 (repeat이면 잠시 후 다시 예약)
    public final void onBackspace(boolean repeat)
    {
        // Direct calls do nothing unless the caller has set keypadInput first, as dispatchKeyEvent
        // does.
        if (!keypadInput) return;

        // While the panel animates or input is disabled no character is removed, but a repeat is
        // still scheduled below.
        if (!animating && inputEnabled)
        {
            int length = answerInput.getText() != null ? answerInput.getText().length() : 0;

            if (length > 1)
            {
                String text = answerInput.getText().toString();
                // Short text, or no grouping, just drops the last character. For example, "-1"
                // becomes "-".
                if (numberSeparator == null || length <= 3)
                    answerInput.setText(text.substring(0, length - 1));
                else
                {
                    // 구분자를 뺀 숫자에서 마지막 자리를 지우고 다시 서식 적용
                    String digits = text.replace(numberSeparator, "");
                    // For example, "1,234" strips to "1234", drops to 123 and is reformatted as
                    // "123", so the commas move to fit the new length.
                    long value = Long.parseLong(digits.substring(0, digits.length() - 1));
                    answerInput.setText(formatNumber(value));
                }
            }
            else if (length == 1) answerInput.setText("");
        }

        if (!repeat) return;
        // Repeats are posted on the first action button, 100 ms apart.
        actionButtons[0].postDelayed(new DelayedStateAction(this, 3), 100L);
    }

    // 계산 기록
    public final void recordResult(long op1, long op2, char operatorChar, boolean correct)
    {
        // The key is the display symbol followed by the character lengths of both operands. For
        // example, 12 × 345 gives "×23". A minus sign counts toward the length.
        String operatorStr = signSymbol(operatorChar);
        int level1 = String.valueOf(op1).length(),
                level2 = String.valueOf(op2).length();

        String key = operatorStr + level1 + level2;

        int index = 0;
        int stringCompare = 0;
        // The linear scan stops at the first key not less than the new one, which keeps keyList in
        // ascending String order.
        while (index < keyList.size())
        {
            stringCompare = key.compareTo(keyList.get(index));
            if (stringCompare <= 0) break;
            index++;
        }

        // A new key, or the first key when the list is empty, gets a zero row inserted at that
        // same index in all five lists. An equal key reuses its row.
        if (stringCompare != 0 || keyList.isEmpty())
        {
            keyList.add(index, key);
            correctStats.add(index, 0);
            wrongStats.add(index, 0);
            correctTimes.add(index, 0);
            wrongTimes.add(index, 0);
        }

        if (correct) correctStats.set(index, correctStats.get(index) + 1);
        else wrongStats.set(index, wrongStats.get(index) + 1);

        // animDuration is subtracted as the transition time. A result of zero or less adds no
        // time.
        long elapsed = System.currentTimeMillis() - sessionStartTime - animDuration;
        if (elapsed > 0)
        {
            if (correct)
            {
                long newCorrectTime = correctTimes.get(index) + elapsed;
                // Totals saturate at Integer.MAX_VALUE instead of wrapping. For example,
                // 2,147,000,000 plus 1,000,000 is stored as 2,147,483,647.
                if (newCorrectTime <= Integer.MAX_VALUE)
                    correctTimes.set(index, (int) newCorrectTime);
                else
                    correctTimes.set(index, Integer.MAX_VALUE);
            }
            else
            {
                long newWrongTime = wrongTimes.get(index) + elapsed;
                if (newWrongTime <= Integer.MAX_VALUE)
                    wrongTimes.set(index, (int) newWrongTime);
                else
                    wrongTimes.set(index, Integer.MAX_VALUE);
            }
        }
    }

    // 지난 문제 푸는 기록 저장
    public final void pushHistory()
    {
        // historyIndex must not exceed the list size. At the end it appends, and below the end it
        // overwrites that slot, then advances in both lists together.
        if (operatorHistory.size() < historyIndex + 1)
        {
            operatorHistory.add(historyIndex, operatorChar);
            operandHistory.add(historyIndex++, new Long[] { operandA, operandB });
        }
        else
        {
            operatorHistory.set(historyIndex, operatorChar);
            operandHistory.set(historyIndex++, new Long[] { operandA, operandB });
        }
    }

    /**
     * For example, 1234567 becomes "1,234,567" with grouping on, or "1234567" with it off.
     */
    public final String formatNumber(long n)
    {
        // numberSeparator only switches grouping on; Locale.US groups with ",", the separator that
        // input parsing strips, whatever the default locale.
        if (numberSeparator == null) return String.valueOf(n);
        else return String.format(Locale.US, "%,d", n);
    }

    /**
     * Converts the stored operator to its display symbol. Any other char throws, and the message
     * includes wrongPhase to show whether a replayed history entry was involved.
     */
    public final String signSymbol(char operatorChar)
    {
        if (operatorChar == '+') return "+";
        else if (operatorChar== '-') return "-";
        else if (operatorChar == '*') return "×";
        else if (operatorChar == '/') return "÷";
        else throw new IllegalArgumentException("isSolvingWrong: " + wrongPhase + " | signChar: " + operatorChar);
    }

    // region 슬라이드 패널 표시/숨김
    public final void hidePanel()
    {
        // The animating flag blocks overlapping toggles. Until it is cleared, further show and
        // hide calls return early.
        if (animating || !keypadVisible) return;
        animating = true;

        Animation anim = AnimationHelper.loadAnimation(this, R.anim.fade_out,
                new DelayedStateAction(this, 1));
        slidePanel.startAnimation(anim);
    }

    public final void showPanel()
    {
        if (animating || keypadVisible) return;
        animating = true;

        // The panel is made visible before fading in, so the animation can be seen.
        slidePanel.setVisibility(View.VISIBLE);
        Animation anim = AnimationHelper.loadAnimation(this, R.anim.fade_in,
                new DelayedStateAction(this, 0));
        slidePanel.startAnimation(anim);
    }
    // endregion

    public final void maybeLoadAd()
    {
        // 이미 불러온 광고가 있으면 건너뜀
        if (interstitialHolder.state.ad != null
                || rewardedHolder.state.ad != null)
            return;

        // 마지막 광고 표시 후 90초가 지나지 않았으면 건너뜀
        long adTimeDiff = System.currentTimeMillis() - lastAdShownTime;
        // Loading is skipped when the last showing was under 90,000 ms ago. For example, 30 s ago
        // is skipped and 2 minutes ago loads. A timestamp up to 72 hours in the future also skips,
        // while one further ahead loads.
        if (adTimeDiff >= -259_200_000L && adTimeDiff < 90_000L)
            return;

        if (random.nextInt(8) == 4) // 1/8 확률로 리워드 광고
        {
            // Loading happens only when ads are enabled. The holder's state object is passed to
            // load, and finishGame looks for a loaded ad in that same field.
            if (Utils.adsEnabled)
            {
                RewardedState rewardedState = rewardedHolder.state;
                if (rewardedState.ad != null)
                    return;

                Context context = getApplicationContext();
                String adUnitId = "YOUR_REWARDED_AD_UNIT_ID"; // 리워드 광고 단위 ID
                AdRequest.Builder requestBuilder = new AdRequest.Builder();

                // 광고 미리 불러오기
                RewardedAd.load(context, adUnitId, new AdRequest(requestBuilder), rewardedState);
            }
        }
        else
        {
            if (Utils.adsEnabled)
            {
                InterstitialState interstitialState = interstitialHolder.state;
                if (interstitialState.ad != null)
                    return;

                Context context = getApplicationContext();
                String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"; // 인터스티셜 광고 단위 ID
                AdRequest.Builder requestBuilder = new AdRequest.Builder();

                InterstitialAd.load(context, adUnitId, new AdRequest(requestBuilder), interstitialState);
            }
        }
    }

    /**
     * In simple or single-count mode the result is uniform over 0 up to 10^digits minus 1, so for
     * 2 digits it is 0 to 99. Otherwise the leading digit is 1 to 9, so the result has exactly
     * `digits` digits, for example 100 to 999 for 3.
     */
    public final int randomOperand(int digits)
    {
        int multiplier = 10;

        if (isSimple || advancedDigits[operatorIndex].length == 1)
            return random.nextInt((int) Math.pow(multiplier, digits));
        else
        {
            int randOpnd = random.nextInt(9) + 1;
            for (int i = 1; i < digits; i++)
            {
                randOpnd *= multiplier;
                randOpnd += random.nextInt(multiplier);
            }
            return randOpnd;
        }
    }

    public final void startProblems()
    {
        gameLayout.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);

        // Maps each checked index to its operator char, giving an array parallel to
        // remainingProblems.
        operatorSymbols = new char[checkedIndices.length];
        for (int i = 0; i < checkedIndices.length; i++) operatorSymbols[i] = OPERATORS[checkedIndices[i]];

        if (problemNum == 0)
            throw new IllegalStateException("Problem num is zero.");

        // Only a fresh game splits the count. After a restore the saved history and
        // remainingProblems are kept.
        if (operatorHistory == null)
        {
            operatorHistory = new ArrayList<>();
            operandHistory = new ArrayList<>();
            int operatorCount = checkedIndices.length;
            int baseCount = problemNum / operatorCount;
            int restPb = problemNum % operatorCount;
            remainingProblems = new int[operatorCount];
            for (int i = 0; i < operatorCount; i++) remainingProblems[i] = baseCount;
            // Leftover problems go to distinct operators. The probe walks forward cyclically from
            // a random index to one still at baseCount. For example, 10 problems over 3 operators
            // gives 3 each, and one random operator gets 4.
            for (int i = 0; i < restPb; i++)
            {
                int randInd = random.nextInt(operatorCount);
                while (remainingProblems[randInd] != baseCount)
                {
                    randInd++;
                    if (randInd == operatorCount) randInd = 0;
                }
                remainingProblems[randInd]++;
            }
        }

        problemCountView.setText(String.valueOf(problemNum));

        hintView.setVisibility(View.INVISIBLE);

        // A restored game redraws its saved problem, while a new game generates the first one.
        if (started) showProblem();
        else nextProblem();
        // historyIndex restarts at 0, so pushHistory overwrites earlier history from the first
        // slot.
        historyIndex = 0;
        sessionStartTime = startTime = System.currentTimeMillis();

        started = true;
        showPanel();
    }

    public final void finishGame()
    {
        finished = true;
        inputEnabled = true;

        // 기존에 있던 틀린 문제들 다 건너뜀
        for (int i = operatorHistory.size() - 1; i >= historyIndex; i--)
        {
            operatorHistory.remove(i);
            operandHistory.remove(i);
        }

        // 중단/재시작한 경우 시간 측정
        {
            long now;
            // After resumedFromPause, the end time is taken from sessionStartTime instead of the
            // clock. The flag is cleared so it applies once.
            if (resumedFromPause)
            {
                resumedFromPause = false;
                now = sessionStartTime;
            }
            else
                now = System.currentTimeMillis();
            elapsedTime = now - startTime;
        }

        pauseButton.setEnabled(false);
        resumeButton.setEnabled(false);

        hidePanel();

        // This inverts the cooldown in maybeLoadAd. An ad is shown once 90,000 ms have passed, or
        // when the last showing reads more than 259,200,000 ms (72 hours) ahead of the clock.
        long adTimeDiff = System.currentTimeMillis() - lastAdShownTime;
        if (adTimeDiff < -259_200_000L || adTimeDiff >= 90_000L)
        {
            if (Utils.adsEnabled)
            {
                InterstitialState interstitialState = interstitialHolder.state;
                RewardedState rewardedState = rewardedHolder.state;
                // The interstitial is preferred and the rewarded ad is the fallback. Either one is
                // taken from its state so it is not shown twice. The show time is stored in memory
                // and in "lastAdShown", which onCreate reads back.
                if (interstitialState.ad != null) // Interstitial
                {
                    interstitialState.ad.show(this);
                    interstitialState.ad = null;
                    lastAdShownTime = System.currentTimeMillis();

                    sp.edit().putLong("lastAdShown", lastAdShownTime).apply();
                }
                else if (rewardedState.ad != null) // Rewarded
                {
                    rewardedState.ad.show(this, new CallbackAction(rewardedHolder, 5));
                    rewardedState.ad = null;
                    String toastMsg = getString(R.string.dontPressBackDuring, 3);

                    // The previous toast is cancelled so messages do not queue up.
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG);
                    toast.show();

                    lastAdShownTime = System.currentTimeMillis();

                    sp.edit().putLong("lastAdShown", lastAdShownTime).apply();
                }
            }
        }

        Animation anim = AnimationHelper.loadAnimation(this, R.anim.fade_out,
                new DelayedStateAction(this, 2));
        gameLayout.startAnimation(anim);

        // Statistics go into one directory under the app's files dir, with one file per key named
        // by the key string.
        File file = new File(getFilesDir(), getString(R.string.keyStatsDirectoryName));

        if (file.exists() || file.mkdir())
        {
            Date date = new Date();
            // The date is packed as year×10000 + month×100 + day.
            int datePacked = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date));

            int keyIndex = 0;
            while (keyIndex < keyList.size())
            {
                File statsFile = new File(file, keyList.get(keyIndex));

                IntCursor buffer;
                buffer = new IntCursor(RecordUtils.readFile(statsFile));

                // 항목 크기(20바이트)의 배수로 자르고 처음부터 읽음
                int limit = (buffer.limit / (Integer.BYTES * 5)) * (Integer.BYTES * 5);
                buffer.limit = limit;
                if (limit >= 0) limit = 0;
                buffer.position = limit;

                int oldStandard = RecordUtils.addDays(datePacked, -30);

                ArrayList<DayRecord> recentEntries = new ArrayList<>(); // 병합된 항목
                ArrayList<DayRecord> oldEntries = new ArrayList<>(); // 파일에서 읽은 항목
                int num, cc, cwc, ctm, wtm;

                while (buffer.position != buffer.limit)
                {
                    DayRecord entry = new DayRecord(buffer);
                    // Dates at or before oldStandard drop their day part and become the month
                    // value with day 00. Values already ending in 00 are left as they are.
                    if (entry.date <= oldStandard && entry.date % 100 != 0)
                        // 30일 이상 지난 항목은 month 정밀도로 압축
                        entry.date = entry.date / 100 * 100;
                    oldEntries.add(entry);
                }

                int newestDate = Integer.MIN_VALUE;

                // 날짜순으로 모으고 같은 날짜 항목은 합침
                for (DayRecord entry : oldEntries)
                {
                    if (entry.date > newestDate)
                    {
                        recentEntries.add(entry);
                        newestDate = entry.date;
                    }
                    else
                    {
                        num = recentEntries.isEmpty() ? 0 : recentEntries.size() - 1;

                        if (entry.date != newestDate)
                        {
                            num = Collections.binarySearch(recentEntries, entry);

                            if (num < 0)
                            {
                                recentEntries.add(-(num + 1), entry);
                                continue;
                            }
                        }
                        else if (recentEntries.isEmpty())
                        {
                            recentEntries.add(entry);
                            continue;
                        }

                        recentEntries.get(num).merge(entry);
                    }
                }

                // The shared keyIndex picks this key's counts from the parallel lists filled by
                // recordResult.
                cc = correctStats.get(keyIndex);
                cwc = wrongStats.get(keyIndex);
                ctm = correctTimes.get(keyIndex);
                wtm = wrongTimes.get(keyIndex);

                DayRecord entry = new DayRecord(datePacked, cc, cwc, ctm, wtm);

                // Today's record is placed by the same rules: appended if newest, merged if the
                // date already exists, inserted otherwise.
                if (recentEntries.isEmpty() || datePacked > recentEntries.get(recentEntries.size() - 1).date)
                    recentEntries.add(entry);
                else
                {
                    num = recentEntries.size() - 1;

                    if (datePacked != recentEntries.get(num).date)
                    {
                        num = Collections.binarySearch(recentEntries, entry);

                        if (num < 0)
                            recentEntries.add(-(num + 1), entry);
                        else
                            recentEntries.get(num).merge(entry);
                    }
                    else
                        recentEntries.get(num).merge(entry);
                }

                FileOutputStream fos;

                try
                {
                    // Opening the stream truncates the file, so the merged list replaces the old
                    // contents entirely.
                    fos = new FileOutputStream(statsFile);
                    try
                    {
                        byte[] writeBuf = new byte[recentEntries.size() * (Integer.BYTES * 5)];
                        buffer = new IntCursor(writeBuf);
                        for (DayRecord ent : recentEntries)
                        {
                            buffer.writeInt(ent.date);
                            buffer.writeInt(ent.correct);
                            buffer.writeInt(ent.wrong);
                            buffer.writeInt(ent.correctTime);
                            buffer.writeInt(ent.wrongTime);
                        }
                        fos.write(writeBuf);
                    }
                    catch (Throwable throwable)
                    {
                        try
                        {
                            fos.close();
                        }
                        catch (Throwable throwable1)
                        {
                            throwable.addSuppressed(throwable1);
                        }
                        throw throwable;
                    }
                    fos.close();
                }
                catch (IOException ioException) {}

                keyIndex++;
            }
        }
        
        // Clearing the lists stops the same answers being written again by a later finishGame.
        keyList.clear();
        correctStats.clear();
        wrongStats.clear();
        correctTimes.clear();
        wrongTimes.clear();
    }

    // nextProblem()에서만 호출
    public final void generateDivision(int digits)
    {
        // The one-digit case has three outcomes. With 1 in 11 chance, both operands are random (A
        // 0 to 9, B 1 to 9). Otherwise it is even odds between A of 1 to 9 with B of 1 to A, and a
        // DIGIT_PAIRS entry.
        if (digits == 1)
        {
            if (random.nextInt(11) == 5)
            {
                operandA = random.nextInt(10);
                operandB = random.nextInt(9) + 1;
            }
            else
            {
                boolean oneDigitInt =
                        !random.nextBoolean();

                if (oneDigitInt)
                {
                    operandA = random.nextInt(9) + 1;
                    operandB = random.nextInt((int)operandA) + 1;
                }
                else
                {
                    int[] pair =
                            DIGIT_PAIRS[random.nextInt(6)];
                    operandA = pair[0];
                    operandB = pair[1];
                }
            }

        }
        else
        {
            // A falls in 1 to 10^digits minus 1, so for 2 digits it is 1 to 99.
            operandA = random.nextInt((int) Math.pow(10, digits) - 1) + 1;

            // There is a 1 in 10 chance B is 1 to A. For fewer than 4 digits, B is 1 to
            // 10^(digits−1), and with a 1 in 25 chance 1 to 10^(digits−2). For 3 digits that is
            // usually 1 to 100.
            if (random.nextInt(10) == 0) operandB = random.nextInt((int) operandA) + 1;
            else if (digits < 4) operandB = random.nextInt((int) Math.pow(10, (digits - 1) - (random.nextInt(25) == 0 ? 1 : 0))) + 1;
            else
            {
                int half = digits / 2;
                // weight is 0 half the time, otherwise ±k with k from 0 to digits−half−1. For 6
                // digits, half is 3 and the exponent ranges over 1 to 5.
                double weight = (random.nextInt(2) * random.nextInt(digits - half) * 2) * (0.5 - random.nextInt(2));
                operandB = random.nextInt((int) Math.pow(10, half + weight)) + 1;
            }

        }
        // Rounding A down to a multiple of B makes the division exact. For example, 47 and 5 give
        // 45. A becomes 0 when B exceeds it.
        operandA = (operandA / operandB) * operandB;
    }

    // 문제 출제
    public final void nextProblem()
    {
        if (!wrongPhase)
        {
            int nonZeroOpCount = 0;
            int mostIndex = 0;
            int mostRemainProb = 0;
            int leastRemainProb = problemNum;
            // Collects the operators with problems left, and the largest and smallest positive
            // remaining counts.
            for (int i = 0; i < remainingProblems.length; i++)
            {
                if (remainingProblems[i] > 0)
                {
                    if (remainingProblems[i] > mostRemainProb)
                    {
                        mostIndex = i;
                        mostRemainProb = remainingProblems[i];
                    }

                    if (remainingProblems[i] < leastRemainProb)
                        leastRemainProb = remainingProblems[i];

                    // candidateIndices has 4 slots, one per entry in OPERATORS, so at most four
                    // operators can be checked.
                    candidateIndices[nonZeroOpCount++] = i;
                }
            }

            // A gap of 3 or more forces the operator with the most left. For example, counts {5,2}
            // pick index 0. Otherwise the pick is uniform over the operators that still have
            // problems.
            if (mostRemainProb - leastRemainProb >= 3)
            {
                operatorIndex = mostIndex;
                remainingProblems[mostIndex]--;
            }
            else if (nonZeroOpCount > 0)
            {
                int chosenIndex = random.nextInt(nonZeroOpCount);
                operatorIndex = candidateIndices[chosenIndex];
                remainingProblems[operatorIndex]--;
            }
            else throw new IllegalStateException("No more probs.");

            operatorChar = operatorSymbols[operatorIndex];

            // Simple mode uses simpleDigits for every operator. Division goes through
            // generateDivision so the quotient is whole.
            if (isSimple)
                if (operatorChar == '/') generateDivision(simpleDigits);
                else
                {
                    operandA = randomOperand(simpleDigits);
                    operandB = randomOperand(simpleDigits);
                }

            else if (advancedDigits[operatorIndex].length == 1)
            {
                int maxDigits = advancedDigits[operatorIndex][0];

                if (operatorChar=='/') generateDivision(maxDigits);
                else
                {
                    operandA = randomOperand(maxDigits);
                    operandB = randomOperand(maxDigits);
                }
            }
            else
            {
                int maxDigitsA = advancedDigits[operatorIndex][0];
                int maxDigitsB = advancedDigits[operatorIndex][1];

                if (operatorChar == '/')
                {
                    if (maxDigitsA == 1 && maxDigitsB == 1)
                        generateDivision(1);
                    else
                    {
                        // In this branch randomOperand gives a divisor with exactly maxDigitsB
                        // digits. A retry happens when rounding A down to a multiple changes its
                        // length. For example, 517 and 48 give 480, which is accepted, while 123
                        // and 95 give 95, which is retried.
                        operandB = 0;
                        while (operandB == 0)
                        {
                            // 나누어떨어지게 만든 피제수가 지정한 자릿수가 될 때까지 반복
                            do
                            {
                                operandA = randomOperand(maxDigitsA);
                                long divisor = randomOperand(maxDigitsB);
                                operandB = divisor;
                                operandA = (operandA / divisor) * divisor;
                            }
                            while (Long.toString(operandA).length() != maxDigitsA);
                        }
                    }
                }
                else
                {
                    operandA = randomOperand(maxDigitsA);
                    operandB = randomOperand(maxDigitsB);
                }
            }
        }
        else
        {
            // Replays the stored problem at currentIndex instead of generating one.
            operandA = operandHistory.get(currentIndex)[0];
            operandB = operandHistory.get(currentIndex)[1];
            operatorChar = operatorHistory.get(currentIndex);

            formatNumber(operandA);
            signSymbol(operatorChar);
            formatNumber(operandB);
        }

        // The first problem is shown at once. Later ones cap currentIndex at problemNum and run a
        // cached fade-out, built once with animDuration, whose AnimationStartAction holds the
        // fade-in.
        if (currentIndex == 0)
        {
            currentIndex++;
            showProblem();
        }
        else
        {
            if (currentIndex < problemNum) currentIndex++;
            if (fadeOutAnimation == null)
            {
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                fadeOutAnimation = AnimationHelper.loadAnimation(this, R.anim.fade_out,
                        new AnimationStartAction(this, 4, fadeIn));
                fadeOutAnimation.setDuration(animDuration);
            }
            questionLayout.startAnimation(fadeOutAnimation);
        }
    }

    public final void showProblem()
    {
        String n1Display = formatNumber(operandA);
        String opDisplay = signSymbol(operatorChar);
        String n2Display = formatNumber(operandB);
        expressionView.setText(n1Display + " " + opDisplay + " " + n2Display);

        // Division is exact because operands are generated as multiples, so 45 ÷ 5 gives 9. Any
        // char other than -, * or / is treated as addition, but signSymbol above has already
        // thrown for unknown chars.
        expectedAnswer = operatorChar == '-' ? operandA - operandB :
                operatorChar == '*' ? operandA * operandB :
                        operatorChar == '/' ? operandA / operandB :
                                operandA + operandB;

        indexView.setText(String.valueOf(currentIndex));
    }

    // 확인 대화상자 표시 (부정 버튼에 listener 연결)
    public final void showDialog(String message, View.OnClickListener listener)
    {
        // Only one dialog is kept: any earlier one is dismissed and replaced by the new one.
        if(dialog != null) dialog.dismiss();

        DialogParams p;

        DialogBuilder builder = new DialogBuilder(this);
        p = builder.params;
        p.cancelable = false;

        p.message = message;
        // The positive button carries the "no" text and the negative button the "yes" text, so the
        // listener attached below belongs to the button labelled yes.
        p.positiveText = getString(R.string.noButtonText);
        p.negativeText = getString(R.string.yesButtonText);

        AlertDialog dialog = builder.create();
        dialog.show();

        this.dialog = dialog;

        // Buttons exist only after show(). A listener set this way replaces the dialog's own click
        // handling, so the dialog stays open unless the listener closes it.
        Button closeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        closeButton.setOnClickListener(listener);
    }

    public final void showResults(boolean isFinish)
    {
        // The hint button is hidden when every answered problem was correct.
        if (correctCount - currentIndex == 0)
            hintButton.setVisibility(View.GONE);

        gameLayout.setVisibility(View.GONE);
        resultScroll.setVisibility(View.VISIBLE);

        // Progress is the answered share and accuracy the correct share. For example, 8 of 10
        // answered with 6 correct shows 80% and 75%, coloured with ratioToColor(0.8) and
        // ratioToColor(0.75).
        float multipliedProbNum = (float) currentIndex / problemNum;
        float correctPercent;
        int convertedCP = (int)(multipliedProbNum * 100);
        if (currentIndex == 0) correctPercent = 0;
        else
        {
            correctPercent = (float) correctCount / (float) currentIndex;
            convertedCP = (int)(100 * correctPercent);
        }


        // For example, 125,400 ms shows as 2 minutes 5 seconds.
        long minutes = (elapsedTime / 1000L) / 60L;

        answeredCountView.setText(String.valueOf(currentIndex));
        totalView.setText(String.valueOf(problemNum));
        correctView.setText(String.valueOf(correctCount));
        progressView.setText(String.valueOf(currentIndex));

        correctPercentView.setText(String.format(Locale.getDefault(), "%" + "d", (int) (multipliedProbNum * 100)));
        correctPercentView.append("%");
        correctPercentView.setTextColor(ratioToColor(multipliedProbNum));

        accuracyPercentView.setText(String.format(Locale.getDefault(), "%" + "d", convertedCP));
        accuracyPercentView.append("%");
        accuracyPercentView.setTextColor(ratioToColor(correctPercent));

        timeView.setText(String.format(Locale.getDefault(), "%" + "d %s  %" + "d %s",
                minutes, getString(R.string.minuteUnit), (elapsedTime / 1000L) - 60L * minutes, getString(R.string.secondUnit)));

        // After a live finish the results fade in with a callback. On restore the results and
        // their buttons appear immediately.
        if (isFinish) // 애니메이션 표시
        {
            resultLayout.setVisibility(View.VISIBLE);

            Animation fadeIn = AnimationHelper.loadAnimation(this, R.anim.fade_in,
                    new DelayedStateAction(this, 4));

            resultLayout.startAnimation(fadeIn);
        }
        else // 애니메이션 즉시 끝내기
        {
            resultLayout.setVisibility(View.VISIBLE);
            resultButtonsLayout.setVisibility(View.VISIBLE);
        }
    }
}
