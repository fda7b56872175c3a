/*
 * Builds the keypad in code and adds it to the Test screen's footer: a 4 by 3 numeric pad beside a
 * column of four action slots, with widths weighted 3 to 1. Text sizes start at 30 and shrink in
 * proportion when the expression or result width is larger than 90% of the root's shorter side.
 * Each digit key gets a DigitButtonListener and is stored in digitButtons by its value. The ←,
 * select and minus keys get their own listeners and are stored in actionButtons.
 */
package app.calculate.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valviRel.calculate.R;
import com.valviRel.calculate.Test;

import input.ButtonTouchListener;
import util.AnimationHelper;

/**
 * 暗算キーボード（数字・操作ボタン）をプログラムから生成して貼り付ける Runnable。
 * 画面サイズに応じてテキストサイズを計算する。
 * <p>
 * Builds the mental calculation keypad (digit and action buttons) dynamically
 * and attaches it to the footer layout, sizing the text from the root layout's
 * measured dimensions.
 */
public final class KeypadBuilder implements Runnable {

    /** 数字キーの標準テキストサイズ（sp）。画面サイズ超過時に縮小される */
    private static final float BASE_TEXT_SIZE = 30;

    public final Test calculator;
    public final ConstraintLayout rootLayout;
    /**
     * Compared with the limit in run to scale the expression text and the text of every key.
     */
    public final int expressionWidth;
    /**
     * Compared with the limit to scale only the answer input and one other TextView.
     */
    public final int resultWidth;

    public KeypadBuilder(Test calculator, ConstraintLayout constraintLayout, int expressionWidth, int resultWidth) {
        this.calculator = calculator;
        rootLayout = constraintLayout;
        this.expressionWidth = expressionWidth;
        this.resultWidth = resultWidth;
    }

    /**
     * Call only after rootLayout has been laid out. Before layout getWidth() and getHeight()
     * return 0, so limit is 0 and any positive expressionWidth or resultWidth shrinks the text to
     * size 0.
     */
    @Override public final void run() {
        Test test = calculator;
        View root = rootLayout;
        // 画面の短辺の 90% を基準に、幅・高さがそれぞれこの値を超える場合にテキストサイズを縮小
        float limit = Math.min(root.getWidth(), root.getHeight()) * 0.9f;
        float fitsWidth = BASE_TEXT_SIZE;
        // Example: a 1080 by 1920 root gives a limit of 972, and an expressionWidth of 1215 sets
        // the size to 972 × 30 / 1215 = 24.
        if (expressionWidth > limit) {
            test.expressionView.setTextSize(limit * BASE_TEXT_SIZE / expressionWidth);
            // Same ratio as the line above, kept for the key text; it stays 30 when no shrink is
            // needed.
            fitsWidth = limit / expressionWidth * BASE_TEXT_SIZE;
        }
        // resultWidth shrinks only the answer input and the view looked up by id. Key text follows
        // expressionWidth alone.
        if (resultWidth > limit) {
            // Example: a limit of 972 and a resultWidth of 1944 give a size of 15.
            float fitsHeight = limit * BASE_TEXT_SIZE / resultWidth;
            test.answerInput.setTextSize(fitsHeight);
            ((TextView) test.findViewById(2131231361)).setTextSize(fitsHeight);
        }
        // Both arrays are rebuilt on every run, replacing any arrays from an earlier build.
        test.digitButtons = new TextView[10];
        // Twelve entries read row by row into the 4 by 3 grid; the nulls leave blank cells with no
        // listener on either side of 0 in the last row.
        String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", null, "0", null};
        LinearLayout numPad = new LinearLayout(test);
        // Width 0 with weight 3, against the action pad's weight 1.
        ViewGroup.LayoutParams generatedNumPadParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams) generatedNumPadParams).weight = 3.0f;
        numPad.setLayoutParams(generatedNumPadParams);
        numPad.setOrientation(LinearLayout.VERTICAL);
        // Each row gets an equal share of height through weight 1 and height 0.
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(test);
            ViewGroup.LayoutParams generatedRowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            ((LinearLayout.LayoutParams) generatedRowLayoutParams).weight = 1.0f;
            rowLayout.setLayoutParams(generatedRowLayoutParams);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                TextView btn = new TextView(test);
                ViewGroup.LayoutParams btnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                ((LinearLayout.LayoutParams) btnParams).weight = 1.0f;
                btn.setLayoutParams(btnParams);
                String digit = digits[(row * 3) + col];
                if (digit != null) {
                    btn.setBackgroundResource(R.drawable.button_normal);
                    btn.setText(digit);
                    btn.setTextColor(AnimationHelper.getColor(test, R.color.moji_color));
                    btn.setGravity(Gravity.CENTER);
                    btn.setTextSize(fitsWidth);
                    btn.setOnClickListener(new DigitButtonListener(test, digit));
                    // Indexed by the digit's value, not its grid position, so digitButtons[0] is
                    // the middle key of the last row.
                    test.digitButtons[Integer.parseInt(digit)] = btn;
                }
                rowLayout.addView(btn);
            }
            numPad.addView(rowLayout);
        }
        // The numeric pad is added before the action column, so it comes first in the footer.
        test.footerLayout.addView(numPad);
        // Three slots for four rows: the fourth action is null and is never stored.
        test.actionButtons = new TextView[3];
        String[] actions = {"←", test.getString(R.string.sentaku), "-", null};
        LinearLayout actionPad = new LinearLayout(test);
        ViewGroup.LayoutParams actionPadParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams) actionPadParams).weight = 1.0f;
        actionPad.setLayoutParams(actionPadParams);
        // Stops this column from splitting multi-touch events among its keys, so a second finger
        // on another action key is not handled as a separate touch.
        actionPad.setMotionEventSplittingEnabled(false);
        actionPad.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 4; row++) {
            TextView actionBtn = new TextView(test);
            ViewGroup.LayoutParams actionBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            ((LinearLayout.LayoutParams) actionBtnParams).weight = 1.0f;
            actionBtn.setLayoutParams(actionBtnParams);
            String action = actions[row];
            if (action != null) {
                actionBtn.setBackgroundResource(R.drawable.button_normal);
                actionBtn.setText(action);
                actionBtn.setTextColor(AnimationHelper.getColor(test, R.color.moji_color));
                actionBtn.setGravity(Gravity.CENTER);
                actionBtn.setTextSize(fitsWidth);
                if (row == 0) {
                    // ← ボタン: 長押しリスナーとタッチリスナーを設定
                    actionBtn.setOnLongClickListener(new ClearOnLongClickListener(test));
                    // ← handles touches through ButtonTouchListener code 2, and long presses
                    // separately through ClearOnLongClickListener, which calls onBackspace(true).
                    actionBtn.setOnTouchListener(new ButtonTouchListener(test, 2));
                } else if (row == 1) {
                    // 選択ボタンのみテキストを 3/4 の大きさにする
                    actionBtn.setTextSize((fitsWidth * 3) / 4);
                    actionBtn.setOnClickListener(new TestClickListener(test, 7));
                } else if (row == 2) {
                    // The minus key uses TestClickListener code 8, the select key code 7.
                    actionBtn.setOnClickListener(new TestClickListener(test, 8));
                }
                test.actionButtons[row] = actionBtn;
            }
            actionPad.addView(actionBtn);
        }
        test.footerLayout.addView(actionPad);
    }
}
