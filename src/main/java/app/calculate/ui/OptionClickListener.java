package app.calculate.ui;

import android.view.View;

import com.valviRel.calculate.TestSettings;

/**
 * 符号行のランダム方式・固定方式ボタンのリスナー。
 * mode で selectRandom / selectFixed を切り替え、value を渡す。
 * <p>
 * Handles random-sign and fixed-sign button clicks;
 * mode selects selectRandom or selectFixed, which receives value.
 */
public final class OptionClickListener implements View.OnClickListener {

    public final int mode;
    public final TestSettings settings;
    public final int value;

    /**
     * The order is swapped: value comes before mode.
     */
    public OptionClickListener(TestSettings settings, int value, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.value = value;
    }

    @Override public final void onClick(View view) {
        // Mode 0 picks random. Every other mode picks fixed.
        switch (this.mode) {
            case 0:
                this.settings.selectRandom(this.value);
                return;
            default:
                this.settings.selectFixed(this.value);
                return;
        }
    }
}
