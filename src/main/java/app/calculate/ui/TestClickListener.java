/*
 * Handles the quiz screen's buttons and dialog actions by mode. Some modes open a confirmation
 * dialog whose action is a new listener of this class with mode 3, 4, 5 or 6. Those dismiss the
 * dialog before finishing, quitting or ending the round. Mode 7 checks the typed answer against
 * expectedAnswer, tallies it, and either moves on or ends the round. Mode 1 restarts the round
 * with only the wrongly answered problems.
 */
package app.calculate.ui;

import android.view.View;

import com.valviRel.calculate.R;
import com.valviRel.calculate.Test;

public final class TestClickListener implements View.OnClickListener {

    public final int mode;
    public final Test test;

    public TestClickListener(Test test, int mode) {
        this.mode = mode;
        this.test = test;
    }

    @Override
    public final void onClick(final View v) {
        final Test ctx = this.test;
        switch (mode) {
            case 0: {
                // Leaving asks first while hintButton is visible. Otherwise the screen closes at
                // once with result code 2, the same code mode 3 sets after confirmation.
                if (ctx.hintButton.getVisibility() == View.VISIBLE) {
                    ctx.showDialog(ctx.getString(R.string.confirm_exit), new TestClickListener(ctx, 3));
                }
                else {
                    ctx.setResult(2);
                    ctx.finish();
                }
                break;
            }
            case 1: {
                ctx.finished = false;
                ctx.startTime = System.currentTimeMillis();
                ctx.sessionStartTime = ctx.startTime;
                ctx.maybeLoadAd();
                ctx.hintView.setVisibility(View.INVISIBLE);
                ctx.resultScroll.setVisibility(View.GONE);
                ctx.resultLayout.setVisibility(View.GONE);
                ctx.resultButtonsLayout.setVisibility(View.GONE);
                ctx.gameLayout.setVisibility(View.VISIBLE);
                ctx.pauseButton.setEnabled(true);
                ctx.resumeButton.setEnabled(true);
                ctx.answerInput.setText("");
                ctx.showPanel();
                ctx.historyIndex = 0;
                // Retry only the problems answered wrongly
                ctx.problemNum = ctx.currentIndex - ctx.correctCount;
                // The count must be taken before correctCount and currentIndex are cleared below;
                // currentIndex 10 with correctCount 7 gives 3 problems.
                ctx.problemCountView.setText(String.valueOf(ctx.problemNum));
                ctx.correctCount = 0;
                ctx.currentIndex = 0;
                ctx.wrongPhase = true;
                ctx.nextProblem();
                break;
            }
            case 2: {
                ctx.showDialog(ctx.getString(R.string.confirm_quit), new TestClickListener(ctx, 6));
                break;
            }
            case 3: {
                ctx.dialog.dismiss();
                ctx.setResult(2);
                ctx.finish();
                break;
            }
            case 4: {
                ctx.dialog.dismiss();
                ctx.finish();
                break;
            }
            case 5: {
                ctx.dialog.dismiss();
                ctx.resumeButton.setEnabled(false);
                --ctx.currentIndex;
                ctx.resumedFromPause = true;
                ctx.finishGame();
                break;
            }
            case 6: {
                ctx.dialog.dismiss();
                // finishAffinity closes this activity and the ones below it in the same task.
                ctx.finishAffinity();
                break;
            }
            case 7: {
                // A submit is ignored while animating, while input is disabled, on empty text, or
                // on a lone minus sign.
                if (ctx.answerInput.getText() == null || ctx.animating || !ctx.inputEnabled || ctx.answerInput.getText().length() == 0) {
                    return;
                }
                final String str = ctx.answerInput.getText().toString();
                if (str.equals("-")) {
                    return;
                }
                ctx.hintView.setVisibility(View.VISIBLE);
                // inputEnabled is cleared before grading, so a second tap cannot grade the same
                // answer twice.
                ctx.inputEnabled = false;
                try {
                    // The separator is stripped only from text longer than three characters; for
                    // example, 1,250 with a comma separator becomes 1250.
                    final String cleaned = (ctx.numberSeparator != null && str.length() > 3) ? str.replace(ctx.numberSeparator, "") : str;
                    boolean isCorrect = false;
                    try {
                        // Text that still fails to parse, or a value different from
                        // expectedAnswer, is graded as wrong.
                        if (Long.parseLong(cleaned) == ctx.expectedAnswer) {
                            isCorrect = true;
                        }
                    }
                    catch (NumberFormatException ignored) {
                    }
                    if (isCorrect) {
                        ctx.hintView.setBackgroundResource(ctx.iconResPurple);
                        ++ctx.correctCount;
                    }
                    else {
                        ctx.hintView.setBackgroundResource(ctx.iconRes);
                        ctx.pushHistory();
                    }
                    ctx.recordResult(ctx.operandA, ctx.operandB, ctx.operatorChar, isCorrect);
                    ctx.sessionStartTime = System.currentTimeMillis();
                    if (ctx.currentIndex == ctx.problemNum) {
                        ctx.finishGame();
                    }
                    else {
                        ctx.nextProblem();
                        ctx.maybeLoadAd();
                    }
                }
                catch (NumberFormatException ignored) {
                }
                break;
            }
            case 8: {
                if (ctx.animating || !ctx.inputEnabled) {
                    return;
                }
                // The minus key only writes a sign into an empty field and does nothing when text
                // is already there.
                if (ctx.answerInput.getText() == null || ctx.answerInput.getText().length() == 0) {
                    ctx.answerInput.setText("-");
                    return;
                }
                break;
            }
            case 9: {
                ctx.startProblems();
                break;
            }
            case 10: {
                ctx.showPanel();
                break;
            }
            case 11: {
                if (!ctx.animating && !ctx.keypadVisible) {
                    // The pause prompt's action, mode 5, ends the round through finishGame.
                    ctx.showDialog(ctx.getString(R.string.confirm_pause), new TestClickListener(ctx, 5));
                }
                break;
            }
            default: {
                // The default mirrors mode 0, but both its confirmed action, mode 4, and its
                // direct path finish without setting a result code.
                if (ctx.hintButton.getVisibility() == View.VISIBLE) {
                    ctx.showDialog(ctx.getString(R.string.confirm_exit), new TestClickListener(ctx, 4));
                }
                else {
                    ctx.finish();
                }
                break;
            }
        }
    }
}
