/*
 * Routes clicks from the settings screen's buttons to TestSettings by the integer code in action,
 * so one listener class serves several buttons. The start code checks the inputs and launches Test
 * through the screen's result launcher only when they pass. Before launching it copies the parsed
 * values into the screen's fields, saves the settings and puts the values into intent extras. The
 * advanced and simple paths send different extras: advDigits versus simpDigits. The sign-confirm
 * path locks the four sign checkboxes while it collects the selection, and unlocks them again if
 * nothing was chosen.
 */
package app.calculate.ui;

import android.content.Intent;
import android.view.View;

import com.valviRel.calculate.R;
import com.valviRel.calculate.Test;
import com.valviRel.calculate.TestSettings;

/**
 * 設定画面の主要アクションボタンのリスナー。
 * 簡単/詳細モード切り替え・オプションパネル表示・スタート・戻る・符号選択の確定を1クラスで処理する。
 * スタート時の入力チェックも担う。
 * <p>
 * Handles main action button clicks in the settings screen:
 * simple/advanced mode toggle, options panel, start, back, and sign selection confirmation.
 * Also validates the input before starting.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Fixed when the listener is created; it decides which branch of onClick runs on every click.
     */
    public final int action;
    public final TestSettings settings;

    public ActionClickListener(TestSettings settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    /**
     * Codes: 0 advanced, 1 simple, 2 main panel, 3 start, 4 close. Any other value confirms the
     * sign selection.
     */
    @Override public final void onClick(View view) {
        TestSettings screen = this.settings;
        // Counter used only by the sign-confirm branch at the end.
        int i = 0;
        switch (this.action) {
            case 0:
                screen.showAdvancedMode();
                return;
            case 1:
                screen.showSimpleMode();
                return;
            case 2:
                screen.hideKeyboard();
                screen.showMainPanel(true);
                return;
            case 3:
                // The advanced path returns on every branch, so the simple block after it runs
                // only when isSimple is true.
                if (!screen.isSimple) {
                    int[] signs = screen.selectedSigns;
                    int length = signs.length;
                    int pos = 0;
                    // First pass: each selected sign must have its fixed or its random radio
                    // checked. The first sign with neither stops the start with a toast, before
                    // any field is parsed.
                    while (pos < length) {
                        int sign = signs[pos];
                        if (!screen.fixRadios[sign].isChecked() && !screen.randomRadios[sign].isChecked()) {
                            screen.showToast(screen.getString(R.string.sentaku_niko), 0);
                            return;
                        } else {
                            pos++;
                        }
                    }
                    // Second pass parses the digit fields only as a check, and the results are
                    // discarded. A NumberFormatException from any field ends the click with no
                    // launch. A fixed sign has two fields, a random sign one.
                    try {
                        for (int sign : screen.selectedSigns) {
                            if (screen.fixRadios[sign].isChecked()) {
                                for (int field = 0; field < 2; field++) {
                                    screen.parseNumber(screen.fixDigitFields[sign][field]);
                                }
                            } else {
                                screen.parseNumber(screen.randomDigitFields[sign]);
                            }
                        }
                        int probCount = screen.parseNumber(screen.advancedProbField);
                        // A count of 0 or less is refused, and the keyboard is put on that field.
                        if (probCount < 1) {
                            screen.focusAndShowKeyboard(screen.advancedProbField);
                            screen.showToast(screen.getString(R.string.o_iresk), 1);
                            return;
                        } else if (screen.fixRadios[3].isChecked() && screen.parseNumber(screen.fixDigitFields[3][0]) < screen.parseNumber(screen.fixDigitFields[3][1])) {
                            // Reached when fixed radio 3 is checked and its first field parses
                            // smaller than its second, e.g. 5 then 7 is refused while 7 then 5
                            // passes.
                            screen.focusAndShowKeyboard(screen.fixDigitFields[3][0]);
                            screen.showToast(screen.getString(R.string.r_sikyu), 1);
                            return;
                        } else {
                            // probCount must be set before collectNumbers, and the settings are
                            // saved before the launch.
                            screen.probCount = probCount;
                            screen.collectNumbers();
                            TestSettings.disableBriefly(screen.clearButton);
                            // The advanced launch sends advDigits from selectedNumbers, which
                            // collectNumbers has just filled, in place of simpDigits.
                            Intent intent = new Intent(screen, Test.class);
                            intent.putExtra("isSimple", screen.isSimple);
                            intent.putExtra("advDigits", screen.selectedNumbers);
                            intent.putExtra("probNum", screen.probCount);
                            intent.putExtra("chkI", screen.selectedSigns);
                            screen.saveSettings();
                            screen.resultLauncher.launch(intent);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // Parse failures end the click here without any toast from this method.
                        return;
                    }
                }
                try {
                    // Both fields are parsed before either is range-checked, so a parse failure in
                    // either field skips the checks.
                    int digitCount = screen.parseNumber(screen.simpleDigitsField);
                    int probCount = screen.parseNumber(screen.simpleProbField);
                    // Digit count is checked before problem count, so when both are 0 the focus
                    // goes to the digits field.
                    if (digitCount < 1) {
                        screen.focusAndShowKeyboard(screen.simpleDigitsField);
                        screen.showToast(screen.getString(R.string.o_iresk), 1);
                        return;
                    } else if (probCount < 1) {
                        screen.focusAndShowKeyboard(screen.simpleProbField);
                        screen.showToast(screen.getString(R.string.o_iresk), 1);
                        return;
                    } else {
                        // Only the simple path stores digitCount; it is sent as simpDigits, while
                        // chkI still carries selectedSigns.
                        screen.digitCount = digitCount;
                        screen.probCount = probCount;
                        TestSettings.disableBriefly(screen.clearButton);
                        Intent intent = new Intent(screen, Test.class);
                        intent.putExtra("isSimple", screen.isSimple);
                        intent.putExtra("simpDigits", screen.digitCount);
                        intent.putExtra("probNum", screen.probCount);
                        intent.putExtra("chkI", screen.selectedSigns);
                        screen.saveSettings();
                        screen.resultLauncher.launch(intent);
                        return;
                    }
                } catch (NumberFormatException e) {
                    return;
                }
            // Not reached from case 3, since every path there returns.
            case 4:
                screen.finish();
                return;
            default:
                // Disables all four sign checkboxes before reading them, so the selection cannot
                // change while it is collected.
                while (true) {
                    if (i < 4) {
                        screen.signCheckBoxes[i].setEnabled(false);
                        i++;
                    } else {
                        screen.collectSelectedSigns();
                        // An empty selection restores the checkboxes and keeps the current panel.
                        if (screen.selectedSigns.length == 0) {
                            screen.showToast(screen.getString(R.string.hhn), 0);
                            i = 0;
                            while (i < 4) {
                                screen.signCheckBoxes[i].setEnabled(true);
                                i++;
                            }
                            return;
                        }
                        // On success the checkboxes stay disabled; ViewSwitchRunnable enables them
                        // again when it shows the options panel.
                        TestSettings.disableBriefly(screen.doneButton);
                        screen.showSelectedSections(true);
                        return;
                    }
                }
        }
    }
}
