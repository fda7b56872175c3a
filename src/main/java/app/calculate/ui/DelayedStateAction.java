/*
 * Runs one deferred update on a Test screen, chosen by the action code, as a task to be posted for
 * later. It can finish the keypad panel's show or hide animation, re-enable resume and show the
 * results, repeat a backspace, or reveal the result buttons with the throw animation.
 */
package app.calculate.ui;

import android.view.View;

import com.valviRel.calculate.R;
import com.valviRel.calculate.Test;

import util.AnimationHelper;

/**
 * Test 画面の状態を遅れて更新する Runnable。
 * action の値によって処理を切り替える。
 * <p>
 * Updates the state of the Test screen later; the action value selects what is done.
 */
public final class DelayedStateAction implements Runnable {

    public final int action;
    public final Test calculator;

    public DelayedStateAction(Test calculator, int action) {
        this.action = action;
        this.calculator = calculator;
    }

    @Override public final void run() {
        Test test = this.calculator;
        switch (this.action) {
            case 0:
                // Show finished: the keypad is marked visible and animating is cleared, so the
                // digit keys accept input again.
                test.keypadVisible = true;
                test.animating = false;
                return;
            case 1:
                // パネルを GONE にしてフラグを戻す
                test.slidePanel.setVisibility(View.GONE);
                test.keypadVisible = false;
                test.animating = false;
                return;
            case 2:
                // The resume button is enabled before the results are drawn.
                test.resumeButton.setEnabled(true);
                test.showResults(true);
                return;
            case 3:
                // Same call the ← long press makes.
                test.onBackspace(true);
                return;
            default:
                // 結果ボタン群を表示してアニメーションを開始
                test.resultButtonsLayout.setVisibility(View.VISIBLE);
                test.resultButtonsLayout.startAnimation(AnimationHelper.loadAnimation(test, R.anim.throw_animation, null));
                return;
        }
    }
}
