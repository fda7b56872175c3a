/*
 * Runnable for the end of the fade-out: loads the next problem into the Test, resets the answer
 * field and the hint, reopens input, then fades the question back in.
 */
package callbacks;

import android.view.View;
import android.view.animation.Animation;

import com.valviRel.calculate.Test;

/**
 * End of the problem fade-out: the next problem shows with the input cleared and unlocked.
 */
public final class AnimationStartAction implements Runnable {

    public final Test test;
    public final int mode;
    public final Animation fadeIn;

    public AnimationStartAction(Test test, int mode, Animation fadeIn) {
        this.test = test;
        this.mode = mode;
        this.fadeIn = fadeIn;
    }

    @Override
    public final void run() {
        // The new problem is set before the fade-in starts, so the old one is never faded back in.
        test.showProblem();
        test.answerInput.setText("");
        test.hintView.setVisibility(View.INVISIBLE);
        test.inputEnabled = true;
        test.questionLayout.startAnimation(fadeIn);
    }
}
