package app.calculate.ui;

import android.view.View;

import com.valviRel.calculate.Test;

/**
 * 暗算キーボードの ← ボタンの長押しリスナー。
 * 長押しで onBackspace(true) を呼ぶ。
 * <p>
 * Handles long-press on the ← button by calling onBackspace(true).
 */
public final class ClearOnLongClickListener implements View.OnLongClickListener {

    public final Test calculator;

    public ClearOnLongClickListener(Test calculator) {
        this.calculator = calculator;
    }

    /**
     * Makes the same onBackspace(true) call as DelayedStateAction action 3.
     */
    @Override public final boolean onLongClick(View view) {
        calculator.onBackspace(true);
        // true を返して長押しを消費する
        return true;
    }
}
