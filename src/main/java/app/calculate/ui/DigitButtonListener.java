package app.calculate.ui;

import android.view.View;

import com.valviRel.calculate.Test;

/**
 * 暗算キーボード数字ボタンのリスナー。
 * 区切り文字を除去してから数値を連結し、文字数上限（区切り文字なしは19文字・ありは25文字）を超えないよう制御する。
 * <p>
 * Handles digit button clicks on the mental calculation keypad.
 * Appends the digit to the current input value with separator removal,
 * and enforces length limits (19 chars without a separator, 25 chars with one).
 */
public final class DigitButtonListener implements View.OnClickListener {

    public final Test calculator;
    public final String digit;

    public DigitButtonListener(Test calculator, String digit) {
        this.calculator = calculator;
        this.digit = digit;
    }

    /**
     * Presses are ignored while animating or while input is disabled. The limit is 19 characters
     * without a separator and 25 with one.
     */
    @Override public final void onClick(View view) {
        int length = 0;
        if (calculator.answerInput.getText() != null) {
            length = calculator.answerInput.getText().length();
        }
        // 文字数制限: 区切り文字なしは19文字、ありは25文字
        if ((calculator.numberSeparator != null || length < 19) && ((calculator.numberSeparator == null || length < 25) && !calculator.animating && calculator.inputEnabled)) {
            String text = digit;
            // Only text of two characters or fewer can be "0" or "-0", so longer input skips the
            // string check.
            if (length <= 2) {
                String currentValue = calculator.answerInput.getText().toString();
                // 入力が "0" / "-0" のときは "0" を押された数字で置き換える
                if (currentValue.equals("0")) {
                    calculator.answerInput.setText(text);
                    return;
                } else if (currentValue.equals("-0")) {
                    calculator.answerInput.setText("-".concat(text));
                    return;
                }
            }
            // Example with separator ",": "1,234" plus "5" parses as 12345 and is reformatted.
            // Text that does not parse as a long, such as a value out of long range, leaves the
            // input unchanged.
            if (calculator.numberSeparator == null || calculator.answerInput.getText().length() < 3) {
                calculator.answerInput.append(text);
            } else {
                try {
                    calculator.answerInput.setText(calculator.formatNumber(Long.parseLong(calculator.answerInput.getText().toString().replace(calculator.numberSeparator, "").concat(text))));
                } catch (NumberFormatException e) {
                }
            }
        }
    }
}
